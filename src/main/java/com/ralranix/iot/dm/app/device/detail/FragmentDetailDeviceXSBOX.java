/*
 * Shows the detail screen of one device type. initView wires the back button and builds an
 * ExtModulePanel over the cl_content frame. initDevice hands the device to that panel and fills
 * the visit and page-view counters, and onLiveData forwards live readings to the same panel. Views
 * are looked up through a per-fragment id-to-view cache that onDestroyView empties.
 */
package com.ralranix.iot.dm.app.device.detail;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.data.LiveDataBean;
import com.ralranix.iot.dm.app.data.net.response.DeviceBean;

import app.config.MainView;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * XSBox设备
 */
public final class FragmentDetailDeviceXSBOX extends FragmentDetailChildBase {

  /**
   * Created in initView; initDevice and onLiveData both dereference it, so they must only run
   * after initView.
   */
  public ExtModulePanel extModulePanel;

  @Override
  public int getLayoutId() {
    return R.layout.device_detail_xsbox;
  }

  @Override
  public void initDevice(DeviceBean deviceBean) {
    Intrinsics.checkParameterIsNotNull(deviceBean, "deviceBean");
    super.initDevice(deviceBean);

    // Skips view work while the fragment is not attached, since the cached lookups would then find
    // no view hierarchy.
    if (isAdded()) {
      // 设置外接模块
      extModulePanel.bindDevice(deviceBean);

      // 设置访问数据
      updateVisitStats(deviceBean);
    }
  }

  @Override
  public void initView(View view, Bundle savedInstanceState) {
    Intrinsics.checkParameterIsNotNull(view, "view");

    bindBackButton();

    // create module panel
    FrameLayout clContent = (FrameLayout) _$_findCachedViewById(R.id.cl_content);
    Intrinsics.checkExpressionValueIsNotNull(clContent, "cl_content");
    extModulePanel = new ExtModulePanel(clContent, this, getListener());
  }

  @Override
  public void onLiveData(LiveDataBean liveData) {
    Intrinsics.checkParameterIsNotNull(liveData, "liveData");

    extModulePanel.updateLiveData(liveData);
  }

  public final void bindBackButton() {
    AppCompatImageButton ibBack = (AppCompatImageButton) _$_findCachedViewById(R.id.ibBack);
    ibBack.setOnClickListener(new View.OnClickListener() {

      @Override
      public final void onClick(View view) {
        MainView mainView = getListener();
        // With no listener attached the tap does nothing; otherwise the content frame is passed so
        // the listener can show the header for it.
        if (null != mainView) {
          FrameLayout flContent = (FrameLayout) _$_findCachedViewById(R.id.cl_content);
          Intrinsics.checkExpressionValueIsNotNull(flContent, "cl_content");
          mainView.showHeader(flContent);
        }
      }
    });
  }

  public final void updateVisitStats(DeviceBean deviceBean) {
    // 设置访问数据
    TextView tvVisitVolume = (TextView) _$_findCachedViewById(R.id.tv_visityolume);
    Intrinsics.checkExpressionValueIsNotNull(tvVisitVolume, "tv_visityolume");
    tvVisitVolume.setText(String.valueOf(deviceBean.getVisitvolume()));
    TextView tvPageViews = (TextView) _$_findCachedViewById(R.id.tv_pageviews);
    Intrinsics.checkExpressionValueIsNotNull(tvPageViews, "tv_pageviews");
    tvPageViews.setText(String.valueOf(deviceBean.getPageviews()));
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing the cache means lookups after a new view is created don't return views from the
    // destroyed hierarchy.
    _$_clearFindViewByIdCache();
  }

  public HashMap findViewCache;

  @Override
  public void _$_clearFindViewByIdCache() {
    HashMap hashMap = findViewCache;
    if (null != hashMap) {
      hashMap.clear();
    }
  }

  public View _$_findCachedViewById(int i) {
    // The map is created lazily on first lookup. A null getView returns null without caching. A
    // null findViewById result is stored, but because get then yields null, it is searched again
    // on the next call.
    if (findViewCache == null) {
      findViewCache = new HashMap();
    }
    View view = (View) findViewCache.get(i);
    if (view == null) {
      View view2 = getView();
      if (view2 == null) {
        return null;
      }
      view = view2.findViewById(i);
      findViewCache.put(i, view);
    }
    return view;
  }
}

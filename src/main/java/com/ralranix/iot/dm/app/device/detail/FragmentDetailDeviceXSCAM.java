/*
 * Shows the detail screen of a camera device. initView wires the back, status and live buttons to
 * the MainView listener, and initDevice fills the screen from a DeviceBean. The latest photo
 * datapoint drives the image, its preview dialog and the relative timestamp. Device status picks a
 * grayscale filter, and the live_share config setting plus the owner-only flag decide whether the
 * live panel shows. Views come from an id-to-view cache that onDestroyView empties.
 */
package com.ralranix.iot.dm.app.device.detail;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.dialogs.DialogImagePreview;
import com.ralranix.iot.dm.app.data.net.response.AbstractData;
import com.ralranix.iot.dm.app.data.net.response.DeviceBean;
import com.ralranix.iot.dm.app.data.net.response.PhotoBean;

import app.device.DeviceHelper;
import app.config.MainView;
import app.util.ImageLoader;
import app.util.TimeUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * XSCAM设备
 */
public final class FragmentDetailDeviceXSCAM extends FragmentDetailChildBase {

  @Override
  public int getLayoutId() {
    return R.layout.layout_detail_xscam_v3;
  }

  @Override
  public void initDevice(final DeviceBean deviceBean) {
    Intrinsics.checkParameterIsNotNull(deviceBean, "deviceBean");
    super.initDevice(deviceBean);

    if (isAdded()) {
      // 在线状态
      boolean b = deviceBean.getStatus() == 1;

      // 设置相片
      String url = "";
      // Looks up the datapoint named photo as a PhotoBean; when none exists the time label is
      // hidden and url stays empty.
      AbstractData abstractData = DeviceHelper.INSTANCE
          .findAbstractData(deviceBean.getDatapoints(), "photo", PhotoBean.class);
      if (null != abstractData) {
        final PhotoBean photo = (PhotoBean) abstractData.getData();
        // The preview click handler is only set when the photo has an image, so a photo with an
        // empty image still shows the time but opens no dialog.
        if (!TextUtils.isEmpty(photo.getImage())) {
          url = photo.getImage();

          ImageView ivPhoto = (ImageView) _$_findCachedViewById(R.id.iv_photo);
          ivPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
              DialogImagePreview dialogImagePreview = new DialogImagePreview();
              dialogImagePreview.setPhoto(photo);
              dialogImagePreview.show(getChildFragmentManager(), "PREVIEW");
            }
          });
        }

        TextView tvTime = (TextView) _$_findCachedViewById(R.id.tv_time);
        Intrinsics.checkExpressionValueIsNotNull(tvTime, "tv_time");
        tvTime.setVisibility(View.VISIBLE);
        tvTime.setText(TimeUtils.INSTANCE.formatRelativeTime(abstractData.getCreated_at()));
      } else {
        TextView tvTime = (TextView) _$_findCachedViewById(R.id.tv_time);
        Intrinsics.checkExpressionValueIsNotNull(tvTime, "tv_time");
        tvTime.setVisibility(View.GONE);
      }

      // The resize query is appended even when url is empty, so the loader then gets only the
      // query string together with the no-picture placeholder.
      url += "?x-oss-process=image/resize,w_922";
      ImageLoader instance = ImageLoader.INSTANCE;
      Context context = getContext();
      // Throws a NullPointerException when the fragment has no context.
      if (null == context) {
        Intrinsics.throwNpe();
        throw null;
      }
      Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
      ImageView ivPhoto = (ImageView) _$_findCachedViewById(R.id.iv_photo);
      Intrinsics.checkExpressionValueIsNotNull(ivPhoto, "iv_photo");
      instance
          .loadImageWithPlaceholder(context, url, R.mipmap.img_xscamnopictures, ivPhoto);
      // A null filter clears any grayscale left from an earlier call, so a device that comes back
      // with status 1 is shown in colour again.
      ColorMatrixColorFilter filter = null;
      if (!b) {
        filter = ImageLoader.INSTANCE.createGrayscaleFilter();
      }
      ImageView ivPhoto2 = (ImageView) _$_findCachedViewById(R.id.iv_photo);
      Intrinsics.checkExpressionValueIsNotNull(ivPhoto2, "iv_photo");
      ivPhoto2.setColorFilter(filter);

      // 设置访问数据
      updateVisitStats(deviceBean);

      // 配置Live
      Integer liveShare = (Integer) getConfigSetting()
          .fetchRaw("live_share");
      // A missing live_share setting counts as 0, so the live panel then depends only on
      // isOwnerOnly.
      if (liveShare == null) {
        liveShare = 0;
      }
      ConstraintLayout clLive = (ConstraintLayout) _$_findCachedViewById(R.id.cl_live);
      Intrinsics.checkExpressionValueIsNotNull(clLive, "cl_live");
      // For example, a device that is not owner-only with live_share 0 hides the panel, while
      // live_share 1 shows it for any device.
      clLive.setVisibility(deviceBean.isOwnerOnly() || liveShare == 1 ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public void initView(View view, Bundle savedInstanceState) {
    Intrinsics.checkParameterIsNotNull(view, "view");

    // setup back button
    AppCompatImageButton ibBack = (AppCompatImageButton) _$_findCachedViewById(R.id.ibBack);
    ibBack.setOnClickListener(new View.OnClickListener() {

      @Override
      public final void onClick(View view) {
        MainView mainView = getListener();
        // Each handler here ignores the tap when no listener is attached; the back button passes
        // the fl_xscam frame to showHeader.
        if (null != mainView) {
          FrameLayout flXscam = (FrameLayout) _$_findCachedViewById(R.id.fl_xscam);
          Intrinsics.checkExpressionValueIsNotNull(flXscam, "fl_xscam");
          mainView.showHeader(flXscam);
        }
      }
    });

    // setup status button
    ConstraintLayout clStatus = (ConstraintLayout) _$_findCachedViewById(R.id.cl_status);
    clStatus.setOnClickListener(new View.OnClickListener() {

      @Override
      public final void onClick(View view) {
        MainView mainView = getListener();
        if (null != mainView) {
          MainView.MainViewDefaults.setLoadingDefaults(mainView, false, 1, null);
        }
      }
    });

    // setup listener
    ConstraintLayout clLive = (ConstraintLayout) _$_findCachedViewById(R.id.cl_live);
    clLive.setOnClickListener(new View.OnClickListener() {

      @Override
      public final void onClick(View view) {
        MainView mainView = getListener();
        if (null != mainView) {
          mainView.showError();
        }
      }
    });
  }

  /**
   * Writes visit volume and page views as decimal text; initDevice calls it after the photo and
   * filter setup.
   */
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
    // Emptying the cache means a recreated view hierarchy is looked up fresh instead of returning
    // stale views.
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
    if (findViewCache == null) {
      findViewCache = new HashMap();
    }
    // Views are cached per id after the first lookup; with no view hierarchy the method returns
    // null and caches nothing.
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

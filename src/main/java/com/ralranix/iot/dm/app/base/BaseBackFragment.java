package com.ralranix.iot.dm.app.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;

import core.iot.client.android.app.ViewIds;

import core.iot.client.android.app.view.ViewClickHelper;

import f.Unit;
import f.v.c.Function1;
import f.v.d.Intrinsics;

import h.a.a.k.a_2;
import h.a.a.k.d_2;

import java.util.HashMap;

/**
 * Fragment with a top bar (title plus back button) above the subclass layout, which is inflated
 * into fl_container.
 */
public abstract class BaseBackFragment extends AbstractFragment {

	public abstract String getTitle();

	@Override
	public d_2 d() {
		return new a_2();
	}

	@LayoutRes
	public abstract int getLayoutId();

	/**
	 * Colour resource applied to the top bar in onCreateView; change it before the view is
	 * created.
	 */
	@ColorRes
	public int topBarColor = R.color.white;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Intrinsics.c(inflater, "inflater");
		View rootView = inflater.inflate(R.layout.fragment_back_top, container, false);
		FrameLayout topLayout = (FrameLayout) rootView.findViewById(R.id.fl_top);
		FrameLayout containerLayout = (FrameLayout) rootView.findViewById(R.id.fl_container);
		topLayout.setBackgroundResource(topBarColor);
		// Attaches the subclass layout straight into the container, so its root becomes a child of
		// fl_container.
		inflater.inflate(this.getLayoutId(), containerLayout);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Intrinsics.c(view, "view");
		super.onViewCreated(view, savedInstanceState);
		// Title and back button come from fragment_back_top, so every subclass gets them without
		// declaring them.
		TextView tv_top_title= (TextView) this._$_findCachedViewById(ViewIds.tv_top_title);
		Intrinsics.b(tv_top_title, "tv_top_title");
		tv_top_title.setText(this.getTitle());
		AppCompatImageButton iv_top_back = (AppCompatImageButton)this._$_findCachedViewById(ViewIds.ib_top_back);
		Intrinsics.b(iv_top_back, "ib_top_back");
		ViewClickHelper.onClick(iv_top_back, 0,
				new Function1<View, Unit>() {
					@Override
					public Unit g(final View it) {
						Intrinsics.c(it, "it");
						// 没有上一级Fragment时关闭Activity，否则返回上一级
						if (BaseBackFragment.this.Z() == null) {
							Activity activity = BaseBackFragment.this.getActivity();
							if (activity != null) {
								activity.finish();
								return Unit.INSTANCE;
							}
						} else {
							BaseBackFragment.this.b0();
						}
						return Unit.INSTANCE;
					}
				}
				, 1, null);
	}

	public HashMap viewCache2;

	@Override
	public void _$_clearFindViewByIdCache() {
		HashMap hashMap = this.viewCache2;
		if (hashMap != null) {
			hashMap.clear();
		}
	}

	/**
	 * Returns null before the view exists or after it is destroyed, and this result is not cached.
	 */
	public View _$_findCachedViewById(int p1) {
		if (this.viewCache2 == null) {
			this.viewCache2 = new HashMap();
		}
		HashMap hashMap = this.viewCache2;
		View view = (View) hashMap.get(p1);
		if (view == null) {
			View viw = this.getView();
			if (viw == null) {
				return null;
			}
			view = viw.findViewById(p1);
			// A missing id stores null, so later calls search again instead of hitting the cache.
			hashMap.put(p1, view);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		_$_clearFindViewByIdCache();
	}

}

/*
 * Base for screens with a top bar holding a title and a back button above the subclass's own
 * layout. onCreateView inflates the shared frame, colors the bar from topBarColor and inflates
 * getLayoutId() into the container. onViewCreated then fills in getTitle() and wires the back
 * button. Views are found through an id-to-view map that fills lazily and is cleared when the view
 * is destroyed.
 */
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


import app.view.ViewClickHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import java.util.HashMap;

public abstract class BaseBackFragment extends AbstractFragment {

	public abstract String getTitle();

	@Override
	public FragmentAnimator onCreateFragmentAnimator() {
		return new DefaultHorizontalAnimator();
	}

	@LayoutRes
	public abstract int getLayoutId();

	/**
	 * Read only in onCreateView, so a subclass must set it before the view is created for the bar
	 * to take the color.
	 */
	@ColorRes
	public int topBarColor = R.color.white;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Intrinsics.checkParameterIsNotNull(inflater, "inflater");
		View rootView = inflater.inflate(R.layout.fragment_back_top, container, false);
		FrameLayout topLayout = (FrameLayout) rootView.findViewById(R.id.fl_top);
		FrameLayout containerLayout = (FrameLayout) rootView.findViewById(R.id.fl_container);
		topLayout.setBackgroundResource(topBarColor);
		// Passing containerLayout as root attaches the subclass layout directly inside the
		// container frame.
		inflater.inflate(this.getLayoutId(), containerLayout);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Intrinsics.checkParameterIsNotNull(view, "view");
		super.onViewCreated(view, savedInstanceState);
		TextView tv_top_title= (TextView) this._$_findCachedViewById(R.id.tv_top_title);
		// The check throws if the inflated frame has no title view, failing fast instead of at
		// setText.
		Intrinsics.checkExpressionValueIsNotNull(tv_top_title, "tv_top_title");
		tv_top_title.setText(this.getTitle());
		AppCompatImageButton iv_top_back = (AppCompatImageButton)this._$_findCachedViewById(R.id.ib_top_back);
		Intrinsics.checkExpressionValueIsNotNull(iv_top_back, "ib_top_back");
		ViewClickHelper.setOnClick(iv_top_back,
				new Function1<View, Unit>() {
					@Override
					public Unit invoke(final View it) {
						Intrinsics.checkParameterIsNotNull(it, "it");
						// 没有上一级Fragment时关闭Activity，否则返回上一级
						if (BaseBackFragment.this.getPreFragment() == null) {
							// If the fragment is no longer attached to an activity, the click does
							// nothing.
							Activity activity = BaseBackFragment.this.getActivity();
							if (activity != null) {
								activity.finish();
								return Unit.INSTANCE;
							}
						} else {
							BaseBackFragment.this.pop();
						}
						return Unit.INSTANCE;
					}
				});
	}

	/**
	 * Maps view ids to found views. A null stored for a missing id reads back as a miss, so that
	 * id is searched again on the next call.
	 */
	public HashMap viewCache2;

	@Override
	public void _$_clearFindViewByIdCache() {
		HashMap hashMap = this.viewCache2;
		if (hashMap != null) {
			hashMap.clear();
		}
	}

	/**
	 * Returns null without caching while the fragment has no view yet; otherwise each id is
	 * searched once in the root and reused. Example: the first call for R.id.tv_top_title runs
	 * findViewById and stores the result, and the second call returns the stored view.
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
			hashMap.put(p1, view);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		// super.onDestroyView already reaches the overridden clear, so this second call finds the
		// map already empty.
		super.onDestroyView();
		_$_clearFindViewByIdCache();
	}

}

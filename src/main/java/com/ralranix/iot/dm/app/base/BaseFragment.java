package com.ralranix.iot.dm.app.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import f.v.d.Intrinsics;

import h.a.a.k.b_2;
import h.a.a.k.d_2;

import java.util.HashMap;

/**
 * Fragment whose whole view is the layout from getLayoutId, without a top bar.
 */
public abstract class BaseFragment extends AbstractFragment {

	@LayoutRes
	public abstract int getLayoutId();

	@Override
	public d_2 d() {
		return new b_2();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Intrinsics.c(inflater, "inflater");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(this.getLayoutId(), container, false);
	}

	public HashMap viewCache3;

	@Override
	public void _$_clearFindViewByIdCache() {
		HashMap hashMap = this.viewCache3;
		if (hashMap != null) {
			hashMap.clear();
		}
	}

	/**
	 * Clears this class's cache after the view is destroyed so stale views are not reused.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		_$_clearFindViewByIdCache();
	}

}

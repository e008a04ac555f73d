/*
 * Base for fragments that can show a single loading dialog. showLoading creates the dialog on
 * first use and shows it under the tag "LOADING" in the child fragment manager. dismissLoading
 * closes it and drops the reference, so the next show builds a fresh one. onDestroyView clears the
 * view cache through _$_clearFindViewByIdCache, which subclasses override to clear their own map.
 */
package com.ralranix.iot.dm.app.base;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.DialogLoading;
import android.support.v4.app.FragmentManager;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import me.yokeyword.fragmentation.SupportFragment;

public abstract class AbstractFragment extends SupportFragment {

	public DialogLoading loadingDialog;

	/**
	 * Dismissal is skipped while the fragment is not attached, but the field is nulled either way.
	 * Allowing state loss keeps a call made after state is saved from throwing.
	 */
	public final void dismissLoading() {
		if (isAdded()) {
			DialogFragment dialogFragment = this.loadingDialog;
			if (dialogFragment != null) {
				dialogFragment.dismissAllowingStateLoss();
			}
		}
		this.loadingDialog = null;
	}

	public final void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new DialogLoading();
		}
		DialogLoading dialogFragment = this.loadingDialog;
		if (dialogFragment != null) {
			FragmentManager fragmentManager = getChildFragmentManager();
			Intrinsics.checkExpressionValueIsNotNull(fragmentManager, "childFragmentManager");
			dialogFragment.show(fragmentManager, "LOADING");
		}
	}

	public HashMap viewCache;

	public void _$_clearFindViewByIdCache() {
		HashMap hashMap = this.viewCache;
		if (hashMap != null) {
			hashMap.clear();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		_$_clearFindViewByIdCache();
	}

}

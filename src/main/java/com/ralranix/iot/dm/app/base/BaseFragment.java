/*
 * Base for full-screen fragments without a top bar. The view is just the subclass's getLayoutId()
 * layout, screen changes use no animation, and close() pops this fragment. It keeps its own view
 * cache map, which onDestroyView clears.
 */
package com.ralranix.iot.dm.app.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

import me.yokeyword.fragmentation.anim.DefaultNoAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import java.util.HashMap;

public abstract class BaseFragment extends AbstractFragment {

	@LayoutRes
	public abstract int getLayoutId();

	/** Takes this screen off the stack. */
	public void close() {
		pop();
	}

	@Override
	public FragmentAnimator onCreateFragmentAnimator() {
		return new DefaultNoAnimator();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Intrinsics.checkParameterIsNotNull(inflater, "inflater");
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

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		_$_clearFindViewByIdCache();
	}

}

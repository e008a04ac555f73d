/*
 * Base activity that wraps its context with the language kept under the "app_language" preference
 * before anything else runs, then styles the status bar on creation. setLightStatusBar clears the
 * translucent flag and sets window flags so the window paints the bar itself. It then picks a
 * system UI visibility value from its flag and colors the bar with getStatusBarColor, which
 * subclasses can override.
 */
package com.ralranix.iot.dm.app.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ralranix.iot.dm.app.R;

import app.prefs.PreferenceStore;
import app.util.AppUtils;

import kotlin.jvm.internal.Intrinsics;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * 基础Activity
 */
public abstract class BaseActivity extends SupportActivity {

	@Override
	public void attachBaseContext(Context newBase) {
		Intrinsics.checkParameterIsNotNull(newBase, "newBase");
		super.attachBaseContext(AppUtils.instance.wrapContext(newBase, PreferenceStore.getString("app_language", "")));
	}

	/**
	 * 设置状态栏字体黑色
	 */
	public final void setLightStatusBar(boolean dark) {
		// Below Lollipop the method does nothing at all, since setStatusBarColor needs that API
		// level.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			Intrinsics.checkExpressionValueIsNotNull(window, "window");
			View decorView = window.getDecorView();
			// 取消半透明状态栏，改为由窗口绘制状态栏背景
			this.getWindow().clearFlags(67108864);
			this.getWindow().addFlags(Integer.MIN_VALUE);
			// false and true choose different visibility values; onCreate always passes true, so
			// the second branch is the default for every screen.
			if (!dark) {
				Intrinsics.checkExpressionValueIsNotNull(decorView, "decorView");
				decorView.setSystemUiVisibility(1280);
			} else {
				Intrinsics.checkExpressionValueIsNotNull(decorView, "decorView");
				decorView.setSystemUiVisibility(8448);
			}
			Window window2 = this.getWindow();
			Intrinsics.checkExpressionValueIsNotNull(window2, "window");
			window2.setStatusBarColor(this.getStatusBarColor());
		}
	}

	/**
	 * @return 状态栏背景色
	 */
	public int getStatusBarColor() {
		// The default is the white color resource; a subclass overrides this to give its screen
		// its own bar color.
		return this.getResources().getColor(R.color.white);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setLightStatusBar(true);
	}

}

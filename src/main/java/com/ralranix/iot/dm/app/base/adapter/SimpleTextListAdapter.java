/*
 * Binds a one-line text list. Each item shows either its String.valueOf text or the text from an
 * optional textProvider, plus a check icon at the end when the adapter's multi-selection helper
 * marks that position as selected.
 */
package com.ralranix.iot.dm.app.base.adapter;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.ralranix.adapter.RVHolder;
import com.ralranix.adapter.XAdapter;
import com.ralranix.iot.dm.app.R;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SimpleTextListAdapter<T> extends XAdapter<T, RVHolder> {

    public Function1<? super T, String> textProvider;

	@Override
	public void onBindItem(RVHolder rvHolder, int position,
	        T t) {
		Intrinsics.checkParameterIsNotNull(rvHolder, "rvHolder");
		// Null items are skipped, so the row keeps whatever it showed before.
		if (t != null) {
			View view = rvHolder.getViewCache().get(R.id.item_tv);
		    if (!(view instanceof AppCompatTextView)) {
		    	view = rvHolder.getContainerView().findViewById(R.id.item_tv);
			    rvHolder.getViewCache().put(R.id.item_tv, view);
			    Intrinsics.checkExpressionValueIsNotNull(view, "foundView");
		    }
		    AppCompatTextView tv = (AppCompatTextView) view;
			if (this.textProvider == null) {
			    tv.setText(String.valueOf(t));
		    } else {
			    // The provider is read into a local and checked again; a null result from it
			    // leaves the row with empty text.
			    Function1 function1 = this.textProvider;
				String text = function1 != null ? (String)function1.invoke(t) : null;
				tv.setText(text);
		    }
			// 选中项在右侧显示勾选图标
			tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, this.getMultiHelper().isSelected(position) ? R.mipmap.my_icon_selected : 0, 0);
		}
	}

	public final void setTextProvider(Function1<? super T, String> provider) {
		this.textProvider = provider;
	}

	public SimpleTextListAdapter() {
		super(R.layout.common_text_list_item);
	}
}

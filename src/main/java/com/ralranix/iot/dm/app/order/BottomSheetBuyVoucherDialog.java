/*
 * A bottom-sheet dialog that shows the price and amount of one voucher and confirms the purchase.
 * The caller must set goodsData before the view is created, and may set confirmCallback.
 * onViewCreated fills the price from goodsData's money through the RMB format string, and the
 * amount from its value followed by the T string. The close button only dismisses the dialog,
 * while confirm dismisses it and then runs the callback. Views are found through a per-view id
 * cache that onDestroyView clears.
 */
package com.ralranix.iot.dm.app.order;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.dialogs.BaseBottomSheetDialogFragment;
import com.ralranix.iot.dm.app.data.net.response.GoodsData;
import com.ralranix.iot.dm.app.widget.CommonShapeButton;

import app.util.ResourceFormatter;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class BottomSheetBuyVoucherDialog extends BaseBottomSheetDialogFragment {
    public HashMap viewCache;
    /**
     * This is optional. When it is null, confirm only closes the sheet.
     */
    public Function0<Unit> confirmCallback;
    /**
     * Must be set before the view is created. onViewCreated throws an uninitialized-property
     * exception if it is still null.
     */
    public GoodsData goodsData;

    @Override
    public int getLayoutId() {
        return R.layout.bottom_sheet_buy_voucher;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        TextView costView = (TextView) _$_findCachedViewById(R.id.tv_cost);
        Intrinsics.checkExpressionValueIsNotNull(costView, "tv_cost");
        ResourceFormatter formatter = ResourceFormatter.instance;
        GoodsData data = this.goodsData;
        if (data == null) {
            Intrinsics.throwUninitializedPropertyAccessException("goodsData");
            throw null;
        }
        // getMoney's result is the single format argument for the RMB string resource.
        Object[] args = new Object[]{data.getMoney()};
        costView.setText(String.valueOf(formatter.getFormattedString(R.string.RMB, args)));
        TextView numberView = (TextView) _$_findCachedViewById(R.id.tv_number);
        Intrinsics.checkExpressionValueIsNotNull(numberView, "tv_number");
        StringBuilder builder = new StringBuilder();
        GoodsData goods = this.goodsData;
        if (goods == null) {
            Intrinsics.throwUninitializedPropertyAccessException("goodsData");
            throw null;
        }
        // The value and the T string are joined with no separator. For example, a value of 5 shows
        // as "5" followed directly by the T text.
        numberView.setText(builder.append(goods.getValue()).append(formatter.getString(R.string.T)).toString());
        ((AppCompatImageButton) _$_findCachedViewById(R.id.ib_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                BottomSheetBuyVoucherDialog.this.dismiss();
            }
        });
        ((CommonShapeButton) _$_findCachedViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The sheet is dismissed before the callback runs, so anything the callback opens
                // is not shown under the closing sheet.
                BottomSheetBuyVoucherDialog.this.dismiss();
                Function0<Unit> callback = BottomSheetBuyVoucherDialog.this.confirmCallback;
                if (callback != null) {
                    callback.invoke();
                }

            }
        });
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * Id lookups are cached only while getView() exists. Before the view is created or after it is
     * destroyed, this returns null and caches nothing.
     */
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cachedView = (View) this.viewCache.get(id);
        if (cachedView == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            cachedView = rootView.findViewById(id);
            this.viewCache.put(id, cachedView);
        }

        return cachedView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this._$_clearFindViewByIdCache();
    }
}

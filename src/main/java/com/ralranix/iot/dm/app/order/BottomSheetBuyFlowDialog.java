/*
 * Shows a bottom sheet to confirm buying a data package: the price and data size from goodsData, a
 * choice of payment options, and a confirm button that reports the chosen payment type to
 * payListener. Callers set the goods, quantity and listener through the setters before the view is
 * created. If goodsData is still null at that point, the sheet dismisses itself. paymentType
 * starts at 1, is changed by the radio group, or is forced to 0 when quantity is below the price.
 * Views use the same lazy id-to-view cache, which is cleared in onDestroyView.
 */
package com.ralranix.iot.dm.app.order;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.dialogs.BaseBottomSheetDialogFragment;
import com.ralranix.iot.dm.app.data.net.response.GoodsData;
import app.util.NumberFormatUtil;
import app.util.ResourceFormatter;
import com.ralranix.iot.dm.app.widget.CommonShapeButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;

public final class BottomSheetBuyFlowDialog extends BaseBottomSheetDialogFragment {
    public HashMap _$_findViewCache;
    public GoodsData goodsData;
    /**
     * 1 when rb_voucher is checked, 0 for any other choice; if the radio group is shown but never
     * touched, the default 1 is what confirm reports.
     */
    public int paymentType = 1;
    public Function1<? super Integer, Unit> payListener;
    /**
     * Compared with the goods price to decide whether the radio group is offered; it stays 0
     * unless setQuantity is called.
     */
    public int quantity;

    // The size is given in KB
    public final String formatDataSize(long size) {
        String str;
        // For example, 2097152 KB reaches the 1048576 threshold and gives 2097152 / 1048576 = 2.0
        // passed to formatDecimal with 2, then "GB". A size of 512000 gives 512000 / 1024 = 500,
        // then "MB". Sizes under 1024 KB still come out in MB, so 512 becomes 0.5.
        if (size >= 1048576) {
            NumberFormatUtil numberUtils = NumberFormatUtil.INSTANCE;
            double kilobytes = (double) size;
            double kbPerGb = (double) 1048576;
            String formatted = numberUtils.formatDecimal(kilobytes / kbPerGb, 2);
            str = formatted + "GB";
        } else {
            NumberFormatUtil numberUtils = NumberFormatUtil.INSTANCE;
            double kilobytes = (double) size;
            double kbPerMb = (double) 1024;
            String formatted = numberUtils.formatDecimal(kilobytes / kbPerMb, 2);
            str = formatted + "MB";
        }
        return str;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the cached view, or else searches the current root view and stores the result; it
     * returns null uncached while getView() is null.
     */
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        if (view2 == null) {
            return null;
        }
        View findViewById = view2.findViewById(id);
        this._$_findViewCache.put(Integer.valueOf(id), findViewById);
        return findViewById;
    }

    public final void setGoodsData(GoodsData goodsData) {
        this.goodsData = goodsData;
    }

    public final void setPayListener(Function1<? super Integer, Unit> listener) {
        this.payListener = listener;
    }

    public final void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bottom_sheet_buy_flow;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Recreated by the system, the sheet has no goods to offer.
        if (this.goodsData == null) {
            dismiss();
            return;
        }
        TextView textView = (TextView) _$_findCachedViewById(R.id.tv_cost);
        ResourceFormatter resUtils = ResourceFormatter.instance;
        // goodsData must be set before the view is created.
        GoodsData goodsForCost = this.goodsData;
        textView.setText(String.valueOf(resUtils.getFormattedString(R.string.RMB, Double.valueOf(goodsForCost.getMoney()))));
        TextView numberView = (TextView) _$_findCachedViewById(R.id.tv_number);
        GoodsData goodsForSize = this.goodsData;
        numberView.setText(formatDataSize(goodsForSize.getValue()));
        // For example, quantity 50 against a price of 30.0 shows the radio group. Quantity 20
        // instead shows ll_only_wx and sets paymentType to 0.
        double quantityValue = (double) this.quantity;
        double quantityAmount = quantityValue * 1.0d;
        GoodsData goodsForPrice = this.goodsData;
        if (quantityAmount >= goodsForPrice.getMoney()) {
            RadioGroup radioGroup = (RadioGroup) _$_findCachedViewById(R.id.rg);
            radioGroup.setVisibility(View.VISIBLE);
            ((RadioGroup) _$_findCachedViewById(R.id.rg)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    BottomSheetBuyFlowDialog.this.paymentType = checkedId == R.id.rb_voucher ? 1 : 0;
                }
            });
        } else {
            LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(R.id.ll_only_wx);
            linearLayout.setVisibility(View.VISIBLE);
            this.paymentType = 0;
        }
        ((AppCompatImageButton) _$_findCachedViewById(R.id.ib_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BottomSheetBuyFlowDialog.this.dismiss();
            }
        });
        ((CommonShapeButton) _$_findCachedViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The sheet is dismissed first. The listener then receives paymentType as it
                // stands at the tap; with no listener set, the tap only closes the sheet.
                BottomSheetBuyFlowDialog.this.dismiss();
                Function1<? super Integer, Unit> listener = BottomSheetBuyFlowDialog.this.payListener;
                if (listener != null) {
                    listener.invoke(Integer.valueOf(BottomSheetBuyFlowDialog.this.paymentType));
                }
            }
        });
    }
}

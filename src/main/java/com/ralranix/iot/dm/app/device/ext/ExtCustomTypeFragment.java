/*
 * Step screen that lets the user pick one of three rows: two types and a camera. initViews builds
 * parallel lists of the rows and their check icons, wires each row to selectModule with its
 * position, and selects the first row. onConfirm reports the selected position to selectListener.
 * readOnly and cameraItemVisible are read only in initViews, so their setters must be called
 * before the view is created.
 */
package com.ralranix.iot.dm.app.device.ext;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;

import app.util.ResourceFormatter;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ExtCustomTypeFragment extends ExtStepBaseFragment {
    /**
     * Position in moduleItemViews: 0 is the first type, 1 the second type and 2 the camera.
     */
    public int selectedIndex;
    public boolean readOnly;
    /**
     * Kept in the same order as moduleItemSelectIcon; selectModule relies on both lists having
     * matching positions.
     */
    public List<? extends View> moduleItemViews;
    public List<? extends ImageView> moduleItemSelectIcon;
    public Function1<? super Integer, Unit> selectListener;
    /**
     * When false, the camera row is hidden but stays in both lists at index 2, so indexes 0 and 1
     * keep their meaning.
     */
    public boolean cameraItemVisible = true;


    @Override
    public void onBackClick() {
        pop();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_device_module_add_step2;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        AppCompatButton btnRight = (AppCompatButton) _$_findCachedViewById(R.id.btn_Right);
        Intrinsics.checkExpressionValueIsNotNull(btnRight, "btn_Right");
        btnRight.setText(getString(R.string.next));
        btnRight.setVisibility(View.VISIBLE);

        if (!cameraItemVisible) {
            FrameLayout itemFlCamera = (FrameLayout)_$_findCachedViewById(R.id.item_fl_camera);
            Intrinsics.checkExpressionValueIsNotNull(itemFlCamera, "item_fl_camera");
            itemFlCamera.setVisibility(View.GONE);
        } else {
            FrameLayout itemFlCamera = (FrameLayout)_$_findCachedViewById(R.id.item_fl_camera);
            Intrinsics.checkExpressionValueIsNotNull(itemFlCamera, "item_fl_camera");
            // In read-only mode the camera row stops taking clicks and its label is drawn in the
            // hint color.
            itemFlCamera.setEnabled(!readOnly);
            int colorRes = readOnly ? (R.color.textColorHint) : (R.color.colorTextLight);
            TextView textView = (TextView) _$_findCachedViewById(R.id.tv_item_camera);
            ResourceFormatter resourceFormatter = ResourceFormatter.instance;
            textView.setTextColor(resourceFormatter.getColor(colorRes));
        }
        moduleItemViews = CollectionsKt.listOf((FrameLayout) _$_findCachedViewById(R.id.item_fl_type_first), (FrameLayout) _$_findCachedViewById(R.id.item_fl_type_second), (FrameLayout) _$_findCachedViewById(R.id.item_fl_camera));
        moduleItemSelectIcon = CollectionsKt.listOf((ImageView) _$_findCachedViewById(R.id.iv_select_type_first), (ImageView) _$_findCachedViewById(R.id.iv_select_type_second), (ImageView) _$_findCachedViewById(R.id.iv_select_camera));
        // Each listener captures its own final copy of the loop index, so tapping row i selects i.
        int i = 0;
       for(int size = moduleItemViews.size(); i < size; ++i) {
         final int index = i;
         ((View)moduleItemViews.get(i)).setOnClickListener(new View.OnClickListener() {
            @Override
            final public void onClick(View it) {
               selectModule(index);
            }
          });
       }

        // Starts with the first type selected, so selectedIndex is 0 unless the user taps another
        // row.
        selectModule(0);
    }

    @Override
    public void onConfirm() {
        if (selectListener != null) {
            selectListener.invoke(this.selectedIndex);
        }
    }

    /**
     * Clears every row's highlight and icon, then marks only selectIndex. For example,
     * selectModule(1) leaves rows 0 and 2 plain, shows the second icon and sets selectedIndex to
     * 1. selectIndex must be a valid position (0 to 2), or get throws.
     */
    public final void selectModule(int selectIndex) {
        int i = 0;
       for(int size = moduleItemViews.size(); i < size; ++i) {
          moduleItemViews.get(i).setBackgroundResource(R.mipmap.farm_bg1);
          Integer iconIndex = i;
          moduleItemSelectIcon.get(iconIndex).setVisibility(View.GONE);
       }

       moduleItemViews.get(selectIndex).setBackgroundResource(R.mipmap.farm_bg1_sel);
       Integer iconIndex = selectIndex;
       moduleItemSelectIcon.get(iconIndex).setVisibility(View.VISIBLE);
        selectedIndex = selectIndex;
    }


    public final void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public final void setSelectListener(Function1<? super Integer, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.selectListener = listener;
    }

    public final void setCameraItemVisible(boolean cameraItemVisible) {
        this.cameraItemVisible = cameraItemVisible;
    }
}

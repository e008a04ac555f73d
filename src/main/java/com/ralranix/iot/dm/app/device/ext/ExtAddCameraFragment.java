/*
 * Step screen that collects a camera's name and type in formData and passes that map to a
 * caller-supplied listener when the right-hand button is pressed. initViews seeds the map and
 * wires the name row to showNameDialog. The dialog's listener writes the entered text both to the
 * on-screen label and to the map, so onConfirm submits the latest name.
 */
package com.ralranix.iot.dm.app.device.ext;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.text.InputType;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.device.detail.DialogInput;


import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ExtAddCameraFragment extends ExtStepBaseFragment {
    /**
     * Insertion-ordered form values keyed by "name" and "type". onConfirm passes this map itself
     * to submitListener, not a copy.
     */
    public final Map<String, Object> formData = new LinkedHashMap<String, Object>();
    /**
     * Null until setSubmitListener is called; while it is null, onConfirm does nothing.
     */
    public Function1<? super Map<String, java.lang.Object>, Unit> submitListener;

    @Override
    public void onBackClick() {
        pop();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_device_module_add_camera;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        AppCompatButton btnRight = (AppCompatButton) _$_findCachedViewById(R.id.btn_Right);
        Intrinsics.checkExpressionValueIsNotNull(btnRight, "btn_Right");
        btnRight.setText(getString(R.string.complete));
        btnRight.setVisibility(View.VISIBLE);

        // Seeds both keys before any input: an empty name and type 0. Nothing in this screen
        // changes the type.
        formData.put("name", "");
        formData.put("type", 0);
        ((FrameLayout) _$_findCachedViewById(R.id.fl_camera_name)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                showNameDialog();
            }
        });
    }

    @Override
    public void onConfirm() {
        if (submitListener != null) {
            submitListener.invoke(formData);
        }
    }

    public final void setSubmitListener(Function1<? super Map<String, java.lang.Object>, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.submitListener = listener;
    }


    /**
     * Prefills the dialog with the stored name, or an empty string when the key has no value, so
     * reopening the dialog shows the last entry.
     */
    public final void showNameDialog() {
        Object nameEntry = formData.get("name");
        String name;
        if (nameEntry == null || (name = nameEntry.toString()) == null) {
            name = "";
        }
        DialogInput.DialogInputBuilder builder = new DialogInput.DialogInputBuilder();
        builder.setTitle(getString(R.string.set_name));
        builder.setHint(getString(R.string.hint_Enter_Name));
        builder.setDescription(getString(R.string.up_to_15));
        builder.setText(name);
        builder.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setDismissOnEmpty(true);
        // One-argument function for the dialog: invoke casts its argument to String, forwards it
        // to onNameEntered and returns Unit as Function1 requires.
        final class NameInputListener extends Lambda implements Function1 {
            NameInputListener() {
                super(1);
            }

            public final void onNameEntered(String it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                TextView tvCamName = (TextView) _$_findCachedViewById(R.id.tv_camera_name);
                Intrinsics.checkExpressionValueIsNotNull(tvCamName, "tv_camera_name");
                tvCamName.setText(it);
                formData.put("name", it);
            }

            @Override
            public Object invoke(Object value) {
                this.onNameEntered((String) value);
                return Unit.INSTANCE;
            }
        }
        builder.setListener(new NameInputListener());
        // Uses the child fragment manager so the dialog is scoped to this fragment.
        FragmentManager childFragmentManager = this.getChildFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(childFragmentManager, "childFragmentManager");
        builder.show(childFragmentManager);
    }


}

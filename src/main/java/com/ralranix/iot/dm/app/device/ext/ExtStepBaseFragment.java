/*
 * Base class for the step screens. It wraps each subclass layout in a shared shell with a back
 * button and a right-hand button, and routes those buttons to onBackClick and onConfirm. It then
 * lets the subclass set itself up in initViews. It also caches looked-up child views until the
 * view is destroyed, and can show or hide a loading dialog.
 */
package com.ralranix.iot.dm.app.device.ext;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.DialogLoading;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralranix.iot.dm.app.R;


import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

import me.yokeyword.fragmentation.SupportFragment;

public abstract class ExtStepBaseFragment extends SupportFragment {
    /**
     * Created lazily by showLoading and reset to null by dismissLoading.
     */
    public DialogLoading loadingDialog;


    @LayoutRes
    abstract public int getLayoutId();

    abstract public void initViews(View view, Bundle savedInstanceState);

    abstract public void onBackClick();

    public void onConfirm() {

    }

    /**
     * Dismisses only while the fragment is attached, using the state-loss variant so the dismissal
     * is allowed after state is saved. The field is cleared either way, so the next showLoading
     * builds a new dialog.
     */
    public final void dismissLoading() {
        if (isAdded()) {
            if (loadingDialog != null) {
                DialogFragment dialog;
                if ((dialog = this.loadingDialog) != null) {
                    dialog.dismissAllowingStateLoss();
                }
            }
        }
        this.loadingDialog = (DialogLoading) null;
    }

    /**
     * Reuses the dialog it already holds, if any, and shows it under the tag LOADING in the child
     * fragment manager.
     */
    public final void showLoading() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new DialogLoading();
        }
        DialogLoading dialog;
        if ((dialog = this.loadingDialog) != null) {
            FragmentManager childFragmentManager = this.getChildFragmentManager();
            Intrinsics.checkExpressionValueIsNotNull(childFragmentManager, "childFragmentManager");
            dialog.show(childFragmentManager, "LOADING");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.layout_base_step, container, false);
        FrameLayout flContent = (FrameLayout) contentView.findViewById(R.id.fl_content);
        // Inflates the subclass layout directly into fl_content, attached, so it becomes a child
        // of the shell's content area.
        inflater.inflate(getLayoutId(), flContent);
        return contentView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatImageButton btnBack = (AppCompatImageButton) _$_findCachedViewById(R.id.ibtn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                onBackClick();
            }
        });

        AppCompatButton btnRight = (AppCompatButton) _$_findCachedViewById(R.id.btn_Right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Intrinsics.checkExpressionValueIsNotNull(it, "it");
                // Disable the button briefly so repeated taps don't trigger the action twice
                it.setEnabled(false);
                onConfirm();
                it.postDelayed((Runnable)(new ReEnableRunnable(it)), 500L);
            }
        });

        // Runs after both listeners are wired, so subclasses can relabel or show btn_Right, and
        // their views are already inflated.
        initViews(view, savedInstanceState);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached views from the destroyed hierarchy so a recreated view is looked up afresh.
        _$_clearFindViewByIdCache();
    }

    public HashMap cachedViews;

    public void _$_clearFindViewByIdCache() {
        if (this.cachedViews != null) {
            this.cachedViews.clear();
        }
    }

    /**
     * Looks up a child of the root view once and caches it by id. It returns null without caching
     * when there is no root view. A cached null is looked up again on the next call.
     */
    public View _$_findCachedViewById(int id) {
        if (this.cachedViews == null) {
            this.cachedViews = new HashMap();
        }

        View view;
        if ((view = (View) this.cachedViews.get(id)) == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return (View) null;
            }

            view = rootView.findViewById(id);
            this.cachedViews.put(id, view);
        }

        return view;
    }
}

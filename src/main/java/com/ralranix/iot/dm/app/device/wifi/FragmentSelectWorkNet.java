/*
 * Shows two choices, keeping the current network or setting up a new one, as tappable frames, each
 * with a check icon. A tap highlights the chosen frame and then either leaves this screen or opens
 * the network setup guide for the device id passed in the arguments. Companion.newInstance puts
 * that id into the arguments. onViewCreated collects the frames and icons into index-matched lists
 * and sends each click to selectItem. Views are found through a per-fragment cache that
 * onDestroyView empties.
 */
package com.ralranix.iot.dm.app.device.wifi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.BaseBackFragment;


import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

public final class FragmentSelectWorkNet extends BaseBackFragment {

    /**
     * itemViews and itemIcons are parallel lists: index 0 is the keep option and index 1 the setup
     * option. selectItem indexes both with the same counter, so they must keep the same size and
     * order.
     */
    public List<? extends View> itemViews;
    public List<? extends ImageView> itemIcons;
    /**
     * Maps a view id to the view found under the fragment's root. It is filled lazily by
     * _$_findCachedViewById.
     */
    public HashMap viewCache;
    public static final Companion Companion = new Companion(null);

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wifi_select_work_net;
    }

    @Override
    public String getTitle() {
        return null;

    }

    /**
     * For example, position 1 gives frame 0 the plain background with a hidden icon and frame 1
     * the selected background with a visible icon, then opens the guide. A position outside 0..1
     * unhighlights everything and matches no case.
     */
    public final void selectItem(int position) {
        int size = this.itemViews.size();

        for (int index = 0; index < size; ++index) {
            this.itemViews.get(index).setBackgroundResource(index == position ? R.mipmap.farm_bg1_sel : R.mipmap.farm_bg1);
            this.itemIcons.get(index).setVisibility(index == position ? View.VISIBLE : View.INVISIBLE);
        }

        // Navigation happens only when the arguments hold a non-null deviceId. Otherwise only the
        // highlight changes.
        Bundle data = this.getArguments();
        if (data != null) {
            String deviceId = data.getString("deviceId");
            if (deviceId != null) {
                switch (position) {
                    case 0:
                        // Nothing to go back to: close the screen instead
                        if (this.getPreFragment() == null) {
                            Activity activity = this.getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        } else {
                            // Used when a previous fragment exists, so the activity stays open.
                            pop();
                        }
                        break;
                    case 1:
                        // Pushes the setup guide for the same device on top of this screen.
                        FragmentSetNetGuide f = FragmentSetNetGuide.Companion.newInstance(deviceId);
                        this.start(f);
                        break;
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Frames and icons are listed in the same option order, so index i names one option in
        // both lists.
        this.itemViews = CollectionsKt.listOf(new FrameLayout[]{(FrameLayout)this._$_findCachedViewById(R.id.fl_net_keep), (FrameLayout)this._$_findCachedViewById(R.id.fl_net_setup)});
        this.itemIcons = CollectionsKt.listOf(new ImageView[]{(ImageView)this._$_findCachedViewById(R.id.iv_net_keep_selected), (ImageView)this._$_findCachedViewById(R.id.iv_net_setup_selected)});
        int size = this.itemViews.size();

        for (int index = 0; index < size; ++index) {
            // Each listener captures its own copy of the loop index as its fixed position.
            final int position = index;
            this.itemViews.get(index).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    FragmentSelectWorkNet.this.selectItem(position);
                }
            });
        }

    }

    @Override
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied here so that a recreated view is never served views from the destroyed
        // hierarchy.
        this._$_clearFindViewByIdCache();
    }

    public static final class Companion {

        /**
         * deviceId must be non-null or the check throws. It is stored under the "deviceId" key,
         * which selectItem reads back.
         */
        public final FragmentSelectWorkNet newInstance(String deviceId) {
            Intrinsics.checkParameterIsNotNull(deviceId, "deviceId");
            Bundle data = new Bundle();
            data.putString("deviceId", deviceId);
            FragmentSelectWorkNet selectWorkNet = new FragmentSelectWorkNet();
            selectWorkNet.setArguments(data);
            return selectWorkNet;
        }

        public Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}

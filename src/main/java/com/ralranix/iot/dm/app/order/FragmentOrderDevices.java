/*
 * Shows the SIM devices bound to an order as a vertical list. The caller must fill mSimDatas
 * before the fragment's activity is created. onActivityCreated then sets up the rv_device
 * RecyclerView and passes the whole list to a DeviceAdapter. The adapter inflates one
 * item_order_device row per entry, and DeviceViewHolder writes the device id and name into that
 * row. The fragment and each holder look up child views through an id-keyed HashMap so repeated
 * lookups skip findViewById; the fragment's map is emptied in onDestroyView because its views
 * belong to the destroyed hierarchy.
 */
package com.ralranix.iot.dm.app.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.base.BaseBackFragment;
import com.ralranix.iot.dm.app.base.adapter.SimpleDataAdapter;
import com.ralranix.iot.dm.app.data.net.response.SimData;
import app.util.AppUtils;
import com.ralranix.iot.dm.app.widget.recycler.MarginItemDecoration;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.android.extensions.LayoutContainer;

import java.util.HashMap;
import java.util.List;

/**
 * 订单所绑定的设备列表
 */
public final class FragmentOrderDevices extends BaseBackFragment {
    /**
     * Maps view ids to views already found under getView(). It is null until the first lookup and
     * is emptied whenever the view is destroyed.
     */
    public HashMap _$_findViewCache;

    /**
     * Devices to display. It must be assigned before onActivityCreated runs; otherwise that method
     * throws an uninitialized-property exception instead of showing an empty list.
     */
    public List<SimData> mSimDatas;

    @Override
    public String getTitle() {
        String string = getString(R.string.device_detail);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.device_detail)");
        return string;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentOrderDevices.DeviceAdapter adapter = new FragmentOrderDevices.DeviceAdapter();
        // rv_device is fetched through the cache; a null result, such as when there is no view
        // yet, fails the check below.
        RecyclerView recyclerView = (RecyclerView) this._$_findCachedViewById(R.id.rv_device);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "rv_device");
        Context context = this.getContext();
        // The layout manager needs a Context; a detached fragment has none and fails here with a
        // NullPointerException.
        if (context == null) {
            Intrinsics.throwNpe();
        }

        // Orientation 1 is vertical, and false keeps items in normal, non-reversed order.
        recyclerView.setLayoutManager((RecyclerView.LayoutManager) (new LinearLayoutManager(context, 1, false)));
        recyclerView = (RecyclerView) this._$_findCachedViewById(R.id.rv_device);
        // 10 dp is converted to pixels to size the spacing decoration between rows.
        int margin = AppUtils.INSTANCE.dp2px(10);
        recyclerView.addItemDecoration(new MarginItemDecoration(0, margin));
        recyclerView = (RecyclerView) this._$_findCachedViewById(R.id.rv_device);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "rv_device");
        // With no item animator, row changes appear at once instead of running the default change
        // animations.
        recyclerView.setItemAnimator((RecyclerView.ItemAnimator) null);
        recyclerView = (RecyclerView) this._$_findCachedViewById(R.id.rv_device);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "rv_device");
        recyclerView.setAdapter(adapter);
        List<SimData> simDatas = this.mSimDatas;
        if (simDatas == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSimDatas");
        }
        // The full device list reaches the adapter in one call, after the adapter is already
        // attached to the RecyclerView.
        adapter.addAll(simDatas);
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    @Override
    public View _$_findCachedViewById(int id) {
        // The map is created lazily on the first lookup.
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        // A missing or null-valued entry triggers a fresh findViewById, so an id absent from the
        // layout is searched again on every call.
        if (view == null) {
            View root = this.getView();
            // There is no root before the view exists or after it is destroyed; null is returned
            // then and nothing is cached.
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_device_detail;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the base teardown keeps a later view hierarchy from receiving views
        // cached from this one.
        this._$_clearFindViewByIdCache();
    }

    /**
     * Holds one inflated device row and caches that row's child views by id.
     */
    public static final class DeviceViewHolder extends RecyclerView.ViewHolder implements LayoutContainer {
        public HashMap _$_findViewCache;
        public final View containerView;

        @Override
        public View getContainerView() {
            return this.containerView;
        }

        /**
         * Fills the row's id and name TextViews from item; a null item, or a row missing either
         * view, fails the not-null checks.
         */
        public final void bind(SimData item) {
            Intrinsics.checkParameterIsNotNull(item, "item");
            TextView idView = (TextView) this._$_findCachedViewById(R.id.tv_DeviceId);
            Intrinsics.checkExpressionValueIsNotNull(idView, "tv_DeviceId");
            idView.setText(item.getDevice_id());
            TextView nameView = (TextView) this._$_findCachedViewById(R.id.tv_DeviceName);
            Intrinsics.checkExpressionValueIsNotNull(nameView, "tv_DeviceName");
            nameView.setText(item.getDevice_name());
        }

        public DeviceViewHolder(View containerView) {
            super(containerView);
            this.containerView = containerView;
        }

        public View _$_findCachedViewById(int id) {
            if (this._$_findViewCache == null) {
                this._$_findViewCache = new HashMap();
            }

            View view = (View) this._$_findViewCache.get(id);
            if (view == null) {
                // Lookups are scoped to this row's container view, so each holder keeps its own
                // cache.
                View root = this.getContainerView();
                if (root == null) {
                    return null;
                }

                view = root.findViewById(id);
                this._$_findViewCache.put(id, view);
            }

            return view;
        }
    }

    public static final class DeviceAdapter extends SimpleDataAdapter<FragmentOrderDevices.DeviceViewHolder, SimData> {

        @Override
        public FragmentOrderDevices.DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                Intrinsics.checkParameterIsNotNull(parent, "parent");
                // With attachToRoot false the RecyclerView attaches the row itself; parent is
                // passed so the row root's layout params are applied.
                View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_device, parent, false);
                Intrinsics.checkExpressionValueIsNotNull(layout, "layout");
                return new FragmentOrderDevices.DeviceViewHolder(layout);
            }

        @Override
        public void onBindViewHolder(FragmentOrderDevices.DeviceViewHolder holder, final  int position) {
            Intrinsics.checkParameterIsNotNull(holder, "holder");
            // A null entry at this position throws a NullPointerException rather than binding an
            // empty row.
            final SimData item = this.getItem(position);
            if (item == null) {
                Intrinsics.throwNpe();
            }

            holder.bind(item);

        }
    }
}

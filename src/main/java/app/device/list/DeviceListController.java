/*
 * Shows a list of DeviceBean rows in a RecyclerView and opens a device's detail screen when its
 * row is tapped. The controller owns a DeviceAdapter and remembers the tapped index, so the caller
 * can later take that row out with removeSelected. clear and setDevices replace the adapter's
 * data. DeviceAdapter fills each row from its bean: an icon chosen by online state, type and
 * model, the name, the state details and the scene's farm name.
 */
package app.device.list;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralranix.adapter.RVHolder;
import com.ralranix.adapter.XAdapter;
import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.data.net.response.DeviceBean;
import com.ralranix.iot.dm.app.data.net.response.SceneBean;
import com.ralranix.iot.dm.app.device.detail.FragmentDetailDevice;
import com.ralranix.iot.dm.app.widget.DeviceStateInfoView;
import com.ralranix.iot.dm.app.widget.recycler.MarginItemDecoration;

import app.device.DeviceHelper;
import app.util.AppUtils;

import kotlin.jvm.internal.Intrinsics;

import com.ralranix.adapter.OnItemClickListener;

import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public final class DeviceListController {
    /**
     * Index of the last row tapped, reset to 0 after removal; clear() and setDevices() keep it,
     * so removeSelected() skips an index past the end of new data.
     */
    public int selectedPosition = 0;
    /**
     * Created with the controller and attached to the RecyclerView in the constructor; every list
     * change goes through it.
     */
    public final DeviceAdapter adapter = new DeviceAdapter();

    public DeviceListController(final SupportFragment fragment, RecyclerView rv) {
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext(), LinearLayoutManager.VERTICAL, false));
        rv.addItemDecoration(new MarginItemDecoration(AppUtils.instance.dp2px(10), AppUtils.instance.dp2px(14)));
        // With no item animator, removals and replaced data appear at once, without animations.
        rv.setItemAnimator(null);
        rv.setAdapter(adapter);

        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intrinsics.checkParameterIsNotNull(view, "view");
                DeviceBean bean = adapter.getItem(position);
                // A position with no item does nothing and leaves the previous selection in place.
                if (bean != null) {
                    // Remembered before navigating, so a later removeSelected targets this row.
                    setSelectedPosition(position);
                    // Pushes the detail fragment for this device's id onto the host fragment's
                    // stack.
                    fragment.start(FragmentDetailDevice.Companion.newInstance(bean.getId()));
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                Intrinsics.checkParameterIsNotNull(view, "view");
                // Returning false leaves the long press unconsumed.
                return false;
            }

            @Override
            public void onItemChildClick(View view, int position) {
                // Clicks on a row's message area arrive here and are ignored.
                Intrinsics.checkParameterIsNotNull(view, "view");
            }
        });
    }

    private final void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public final void clear() {
        adapter.clearItems();
    }

    public final int getCount() {
        return adapter.getItemCount();
    }

    /**
     * After removal the index is reset to 0, so a second call without a new tap removes the first
     * row, if there is one.
     */
    public final void removeSelected() {
        if (selectedPosition < adapter.getItemCount()) {
            adapter.removeItem(selectedPosition);
        }
        selectedPosition = 0;
    }

    public final void setDevices(List<DeviceBean> source) {
        Intrinsics.checkParameterIsNotNull(source, "source");
        adapter.replaceItems(source);
    }

    public static final class DeviceAdapter extends XAdapter<DeviceBean, RVHolder> {
        public DeviceAdapter() {
            // Every row is inflated from this one layout.
            super(R.layout.item_home_device_v2);
        }

        @Override
        public void onBindItem(final RVHolder rvHolder, final int position, DeviceBean bean) {
            Intrinsics.checkParameterIsNotNull(rvHolder, "rvHolder");
            // Each view is looked up once and then taken from the holder's cache.
            View foundView;
            // A cached view of the wrong type is looked up again as well; the null check after
            // findViewById makes a layout that lacks the id fail right here.
            foundView = rvHolder.getViewCache().get(R.id.iv_device_icon);
            if (foundView == null || !(foundView instanceof ImageView)) {
                foundView = rvHolder.getContainerView().findViewById(R.id.iv_device_icon);
                rvHolder.getViewCache().put(R.id.iv_device_icon, foundView);
                Intrinsics.checkExpressionValueIsNotNull(foundView, "foundView");
            }
            ImageView ivDeviceIcon = (ImageView) foundView;

            foundView = rvHolder.getViewCache().get(R.id.tv_title);
            if (foundView == null || !(foundView instanceof TextView)) {
                foundView = rvHolder.getContainerView().findViewById(R.id.tv_title);
                rvHolder.getViewCache().put(R.id.tv_title, foundView);
                Intrinsics.checkExpressionValueIsNotNull(foundView, "foundView");
            }
            TextView tvTitle = (TextView) foundView;

            foundView = rvHolder.getViewCache().get(R.id.dsiv);
            if (foundView == null || !(foundView instanceof DeviceStateInfoView)) {
                foundView = rvHolder.getContainerView().findViewById(R.id.dsiv);
                rvHolder.getViewCache().put(R.id.dsiv, foundView);
                Intrinsics.checkExpressionValueIsNotNull(foundView, "foundView");
            }
            DeviceStateInfoView dsiv = (DeviceStateInfoView) foundView;

            foundView = rvHolder.getViewCache().get(R.id.fl_message);
            if (foundView == null || !(foundView instanceof FrameLayout)) {
                foundView = rvHolder.getContainerView().findViewById(R.id.fl_message);
                rvHolder.getViewCache().put(R.id.fl_message, foundView);
                Intrinsics.checkExpressionValueIsNotNull(foundView, "foundView");
            }
            FrameLayout flMessage = (FrameLayout) foundView;

            foundView = rvHolder.getViewCache().get(R.id.tv_notice_count);
            if (foundView == null || !(foundView instanceof TextView)) {
                foundView = rvHolder.getContainerView().findViewById(R.id.tv_notice_count);
                rvHolder.getViewCache().put(R.id.tv_notice_count, foundView);
                Intrinsics.checkExpressionValueIsNotNull(foundView, "foundView");
            }
            TextView tvNoticeCount = (TextView) foundView;

            foundView = rvHolder.getViewCache().get(R.id.tv_scene);
            if (foundView == null || !(foundView instanceof TextView)) {
                foundView = rvHolder.getContainerView().findViewById(R.id.tv_scene);
                rvHolder.getViewCache().put(R.id.tv_scene, foundView);
                Intrinsics.checkExpressionValueIsNotNull(foundView, "foundView");
            }
            TextView tvScene = (TextView) foundView;

            // A new listener is set on every bind so that it captures this row's current position,
            // replacing the one from the row the view showed before.
            flMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    OnItemClickListener listener = getListener();
                    if (listener != null) {
                        Intrinsics.checkExpressionValueIsNotNull(v, "it");
                        listener.onItemChildClick(v, position);
                    }
                }
            });

            // With a null bean only the click listener is set; every view keeps what it showed
            // before.
            if (bean != null) {
                // Only status 1 counts as online; every other value is passed as offline.
                boolean online = bean.getStatus() == 1;
                ivDeviceIcon.setImageResource(DeviceHelper.INSTANCE.getDeviceIcon(online, bean.getType(), bean.getModel()));
                // A null or empty name shows the placeholder "- -".
                String deviceName = TextUtils.isEmpty(bean.getName()) ? "- -" : bean.getName();
                tvTitle.setText(deviceName);
                dsiv.setData(bean);
                SceneBean scene = bean.getScene();
                // A device with no scene gets null text, which clears the field.
                tvScene.setText(scene != null ? scene.getFarm_name() : null);
            }
        }
    }
}

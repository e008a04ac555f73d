/*
 * Shows a full-width popup with a three-column grid of text options, draws one of them as
 * selected, and reports which option the user taps. Callers create it, pass the labels and the
 * current index through setData, register a callback through setOnItemSelected and then show it.
 * Both setters return the popup, so the calls chain. A tap on a grid cell goes through the touch
 * listener to the click handler, which passes the cell position to the callback and closes the
 * popup.
 */
package app.chart.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralranix.adapter.RVHolder;
import com.ralranix.adapter.XAdapter;
import com.ralranix.iot.dm.app.R;
import com.ralranix.iot.dm.app.widget.recycler.CommonItemTouchListener;
import com.ralranix.iot.dm.app.widget.recycler.MarginItemDecoration;

import app.util.AppUtils;
import app.util.ResourceFormatter;
import com.ralranix.iot.dm.app.widget.recycler.ItemClickListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;

public final class ChartOptionPopup extends PopupWindow {

    public final Context context;
    public final OptionAdapter adapter;
    /**
     * Read when a tap happens, not at construction, so it can be set or replaced any time before a
     * tap. When it is null, a tap only dismisses the popup.
     */
    public Function1<? super Integer, Unit> onItemSelected;

    public ChartOptionPopup(Context context) {
        super();

        this.context = context;
        this.adapter = new OptionAdapter();

        final View view = LayoutInflater.from(context).inflate(R.layout.layout_pw_chart_option_content, null, false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view);
        // Being focusable with a non-null background lets the window take the back key and close
        // on touches outside it.
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        // A click on the root content view closes the popup without reporting a choice.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                dismiss();
            }
        });

        RecyclerView listView = (RecyclerView) view.findViewById(R.id.pw_listView);
        listView.setLayoutManager(new GridLayoutManager(context, 3));
        listView.addItemDecoration(new MarginItemDecoration(AppUtils.instance.dp2px(10)));
        // With no item animator, a change in selection rebinds cells in place without change
        // animations.
        listView.setItemAnimator(null);
        listView.addOnItemTouchListener(new CommonItemTouchListener(context, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Function1<? super Integer, Unit> onItemSelected = ChartOptionPopup.this.onItemSelected;
                if (onItemSelected != null) {
                    // The position is the adapter index, so with labels Day, Week and Month a tap
                    // on Month passes 2. The returned Unit is ignored.
                    Unit result = onItemSelected.invoke(position);
                }

                dismiss();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }

            @Override
            public void onItemDoubleClick(View view, int position) {
            }

        }));
        listView.setAdapter(adapter);
    }

    public static final class OptionAdapter extends XAdapter<String, RVHolder> {
        @Override
        public void onBindItem(RVHolder rvHolder, int position, String item) {
            // Null items, and container views that are not TextViews, are skipped and keep
            // whatever the recycled view last showed.
            if (item != null) {
                View view = rvHolder.getContainerView();
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    textView.setText(item);
                    // The selected cell gets the dashed shape and the button color. Every other
                    // cell gets the normal label shape and light text, which also resets recycled
                    // cells.
                    if (getMultiHelper().isSelected(position)) {
                        view.setBackgroundResource(R.drawable.shape_dash2);
                        textView.setTextColor(ResourceFormatter.instance.getColor(R.color.colorBtn));
                    } else {
                        view.setBackgroundResource(R.drawable.shape_label_normal);
                        textView.setTextColor(ResourceFormatter.instance.getColor(R.color.colorTextLight));
                    }
                }
            }
        }

        public OptionAdapter() {
            super(R.layout.item_chart_option_more);
        }
    }

    public final ChartOptionPopup setData(List<String> data, int selectedIndex) {
        adapter.replaceItems(data);
        // Items are replaced first, so the index refers to the new list. For example, setData with
        // Day, Week and Month and index 1 highlights Week.
        adapter.getMultiHelper().select(selectedIndex, true);
        return this;
    }

    public final ChartOptionPopup setOnItemSelected(Function1<? super Integer, Unit> listener) {
        this.onItemSelected = listener;
        return this;
    }
}

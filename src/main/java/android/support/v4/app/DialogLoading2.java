/*
 * Adds a status to the batch dialog that decides whether the spinner shows and what color the
 * message takes. setStatus stores both values and repaints only when the view exists. Otherwise
 * onCreateView paints the stored values once the inherited layout is inflated, so calling
 * setStatus before or after showing both work.
 */
package android.support.v4.app;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;

/**
 * A dialog that shows how one update goes: status 0 is running (a spinner), 1 done (green text),
 * -1 failed (red text), each with its message.
 */
public class DialogLoading2 extends DialogDoing {

    private int status;

    public void setStatus(int status, String msg) {
        this.status = status;
        setMsg(msg);
        View view = getView();
        if (view != null) {
            showStatus(view);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        showStatus(view);
        return view;
    }

    /**
     * Any status other than 1 or -1, including 0, gets the third, neutral color, and only 0 shows
     * the spinner.
     */
    private void showStatus(View view) {
        view.findViewById(R.id.progress).setVisibility(status == 0 ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.tv_msg)).setTextColor(
                status == 1 ? Color.rgb(46, 125, 50) : status == -1 ? Color.rgb(198, 40, 40) : Color.rgb(33, 33, 33));
    }
}

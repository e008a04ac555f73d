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
public class DialogLoading2 extends DialogFragment {

    private int status;

    private String msg = "";

    public void setStatus(int status, String msg) {
        this.status = status;
        this.msg = msg;
        View view = getView();
        if (view != null) {
            show(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_doing, container, false);
        show(view);
        return view;
    }

    private void show(View view) {
        view.findViewById(R.id.progress).setVisibility(status == 0 ? View.VISIBLE : View.GONE);
        TextView text = view.findViewById(R.id.tv_msg);
        text.setText(msg);
        text.setTextColor(status == 1 ? Color.rgb(46, 125, 50) : status == -1 ? Color.rgb(198, 40, 40) : Color.rgb(33, 33, 33));
    }
}

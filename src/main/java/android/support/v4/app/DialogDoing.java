package android.support.v4.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralranix.iot.dm.app.R;

/**
 * The dialog shown while a batch of requests runs, with a message such as "(2/5)" that the
 * caller updates as it goes; like the loading dialog, back does not close it.
 */
public class DialogDoing extends DialogLoading {

    private String msg = "";

    /**
     * Can be called before the dialog shows: getView is null then, so msg is kept and onCreateView
     * applies it.
     */
    public void setMsg(String msg) {
        this.msg = msg;
        View view = getView();
        if (view != null) {
            ((TextView) view.findViewById(R.id.tv_msg)).setText(msg);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // dialog_doing must hold tv_msg; DialogLoading2 also needs a progress view in it.
        View view = inflater.inflate(R.layout.dialog_doing, container, false);
        ((TextView) view.findViewById(R.id.tv_msg)).setText(msg);
        return view;
    }
}

package android.support.v4.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralranix.iot.dm.app.R;

/**
 * The loading dialog that screens show while a request runs: a spinner that back does not close.
 */
public class DialogLoading extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps don't dismiss it, so the screen has to dismiss it when its request
        // ends.
        setCancelable(false);
    }

    /** showLoading hands the same dialog over again while it shows: it is shown once. */
    @Override
    public void show(FragmentManager manager, String tag) {
        // mShownByMe is package-private in DialogFragment, so this class has to stay in
        // android.support.v4.app.
        if (!mShownByMe) {
            super.show(manager, tag);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_loading, container, false);
    }
}

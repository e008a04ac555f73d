package app.util;

import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralranix.iot.dm.app.App;
import com.ralranix.iot.dm.app.R;

import f.v.d.Intrinsics;

public final class ToastUtil {

    public static final ToastUtil INSTANCE = new ToastUtil();

    /**
     * Bit 2 of i marks centerHorizontal as omitted, and false is used in that case.
     */
    public static /* synthetic */ void showToastRes$default(ToastUtil instance, int resId, boolean centerHorizontal,
                                                           int i, Object obj) {
        if ((i & 2) != 0) {
            centerHorizontal = false;
        }
        instance.showToastRes(resId, centerHorizontal);
    }

    public static /* synthetic */ void showToast$default(ToastUtil instance, String message, boolean centerHorizontal,
                                                        int i, Object obj) {
        if ((i & 2) != 0) {
            centerHorizontal = false;
        }
        instance.showToast(message, centerHorizontal);
    }

    /**
     * Resolves resId through the App instance, so that App must already exist.
     */
    public final void showToastRes(@StringRes int resId, boolean centerHorizontal) {
        String message = App.f_4.a().getResources().getString(resId);
        showToast(message, centerHorizontal);
    }

    public final void showToast(String message, boolean centerHorizontal) {
        // Returns without showing anything when message is null or fails the check done by m_2.f.
        if (message == null || f.a0.m_2.f(message)) {
            return;
        }
        Toast toast = Toast.makeText(App.f_4.a(), message, Toast.LENGTH_SHORT);
        if (centerHorizontal) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    /**
     * Uses the custom toast_prompt layout and is always centred.
     */
    public final void showPromptToast(String title) {
        Intrinsics.c(title, "title");
        App APP = App.f_4.a();
        View view = View.inflate(APP, R.layout.toast_prompt, null);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_prompt);

        Intrinsics.b(tvTitle, "tvTitle");
        tvTitle.setText(title);

        Toast toast = new Toast(APP);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.show();
    }
}

/*
 * Shows short toasts through the application context, either from a string or from a string
 * resource id, and a centered toast built from a custom prompt layout. The resource and
 * one-argument forms all lead into showToast(message, centerHorizontal), which drops null or blank
 * messages.
 */
package app.util;

import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralranix.iot.dm.app.App;
import com.ralranix.iot.dm.app.R;

import kotlin.jvm.internal.Intrinsics;

public final class ToastUtil {

    public static final ToastUtil INSTANCE = new ToastUtil();

    /**
     * Default-argument bridge: bit value 2 in i means the flag was omitted, so it becomes false.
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

    public static void showToastRes(@StringRes int resId) {
        showToastRes(resId, false);
    }

    public static void showToast(String message) {
        showToast(message, false);
    }

    public static void showToastRes(@StringRes int resId, boolean centerHorizontal) {
        // An id not found in the app's resources throws Resources.NotFoundException before any
        // toast is built.
        String message = App.instance.getResources().getString(resId);
        showToast(message, centerHorizontal);
    }

    public static void showToast(String message, boolean centerHorizontal) {
        // Returns without showing anything when message is null or blank.
        if (message == null || kotlin.text.StringsKt.isBlank(message)) {
            return;
        }
        Toast toast = Toast.makeText(App.instance, message, Toast.LENGTH_SHORT);
        if (centerHorizontal) {
            // Gravity.CENTER centers the toast on both axes, with no offset.
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    public static void showPromptToast(String title) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        App APP = App.instance;
        // Inflated with no parent, so the layout's root parameters are not applied; the TextView
        // tv_prompt inside it receives the title.
        View view = View.inflate(APP, R.layout.toast_prompt, null);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_prompt);

        Intrinsics.checkExpressionValueIsNotNull(tvTitle, "tvTitle");
        // Unlike showToast, an empty or blank title still produces a toast.
        tvTitle.setText(title);

        Toast toast = new Toast(APP);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        toast.show();
    }
}

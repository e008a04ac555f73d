/*
 * Builds a DialogYesNo with a title, message and confirm action and shows it through the given
 * FragmentManager; the static method only forwards to Companion.
 */
package app.ui.dialog;

import android.support.v4.app.FragmentManager;

import com.ralranix.iot.dm.app.base.dialogs.DialogYesNo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DialogHelper {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * title is not checked and may be null, while manager, message and callback must not be
         * null. The callback is wrapped in ConfirmCallback and handed to the dialog as its confirm
         * action.
         */
        public final void showYesNo(FragmentManager fragmentManager, String title, String msg, Function0<Unit> callback) {
            Intrinsics.checkParameterIsNotNull(fragmentManager, "manager");
            Intrinsics.checkParameterIsNotNull(msg, "msg");
            Intrinsics.checkParameterIsNotNull(callback, "callback");
            DialogYesNo dialogYesNo = new DialogYesNo();
            dialogYesNo.setTitle(title);
            dialogYesNo.setMsg(msg);
            dialogYesNo.setOnConfirm(new ConfirmCallback(callback));
            // Every dialog is shown under the tag "YES_NO", so a fragment lookup by that tag finds
            // one of them.
            dialogYesNo.show(fragmentManager, "YES_NO");
        }
    }

    public static void showYesNo(FragmentManager fragmentManager, String title, String msg, Function0<Unit> callback) {
        Companion.showYesNo(fragmentManager, title, msg, callback);
    }
}

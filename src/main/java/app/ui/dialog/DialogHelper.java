package app.ui.dialog;

import android.support.v4.app.FragmentManager;

import com.ralranix.iot.dm.app.base.dialogs.DialogYesNo;

import f.Unit;
import f.v.c.Function0;
import f.v.d.DefaultConstructorMarker;
import f.v.d.Intrinsics;

public final class DialogHelper {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Title may be null; the callback runs only on confirm, and the dialog is shown under the
         * tag "YES_NO".
         */
        public final void showYesNo(FragmentManager fragmentManager, String title, String msg, Function0<Unit> callback) {
            Intrinsics.checkParameterIsNotNull(fragmentManager, "manager");
            Intrinsics.checkParameterIsNotNull(msg, "msg");
            Intrinsics.checkParameterIsNotNull(callback, "callback");
            DialogYesNo dialogYesNo = new DialogYesNo();
            dialogYesNo.setTitle(title);
            dialogYesNo.setMsg(msg);
            dialogYesNo.setOnConfirm(new ConfirmCallback(callback));
            dialogYesNo.show(fragmentManager, "YES_NO");
        }
    }
}

/*
 * Checks the login screen's first page and its agreement rule. The WeChat page shows first, and
 * account login is refused with a toast until the agreement checkbox is ticked. With the box
 * ticked, a WeChat login in an environment without WeChat ends in a toast.
 */
package com.ralranix.iot.dm.app;

import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;

import com.ralranix.iot.dm.app.login.ui.LoginAccountFragment;
import com.ralranix.iot.dm.app.login.ui.LoginActivity;
import com.ralranix.iot.dm.app.login.ui.LoginWeChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends Screens {

    private LoginActivity openLogin() {
        return open(LoginActivity.class, null);
    }

    /**
     * Idles first so pending fragment transactions have committed before fl_container's fragment
     * is read.
     */
    private static Fragment shown(LoginActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    @Test
    public void loginOpensOnWeChatAndAccountLoginWaitsForTheAgreement() {
        LoginActivity activity = openLogin();
        assertTrue(shown(activity) instanceof LoginWeChatFragment);

        activity.findViewById(R.id.login_tv_Account).performClick();
        ShadowLooper.idleMainLooper();
        // Unticked, the tap only shows the agree toast and leaves the WeChat page in place.
        assertEquals(activity.getString(R.string.toast_agree), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof LoginWeChatFragment);

        ((AppCompatCheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        activity.findViewById(R.id.login_tv_Account).performClick();
        assertTrue(shown(activity) instanceof LoginAccountFragment);
    }

    @Test
    public void weChatLoginWithoutTheWeChatAppSaysSo() {
        LoginActivity activity = openLogin();
        shown(activity);
        // Clears the toasts shown while opening, so the latest toast can only come from the WeChat
        // button.
        ShadowToast.reset();
        ((AppCompatCheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        activity.findViewById(R.id.login_btn_WeChat).performClick();
        ShadowLooper.idleMainLooper();
        // The exact toast text the app shows when no WeChat app is installed, which is the case in
        // this test environment.
        assertEquals("尚未安装微信", ShadowToast.getTextOfLatestToast());
    }
}

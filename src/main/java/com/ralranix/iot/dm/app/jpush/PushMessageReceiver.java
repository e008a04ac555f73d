/*
 * Receives events from the push service library and logs connection, command and notification
 * events. It stores the device registration id and, when a session exists, reports the id to the
 * cloud API on a background thread. Opening a notification parses its JSON extras for a device id,
 * then launches the login screen when no session is stored, or otherwise the container screen with
 * fragment 3 and that device id. Custom messages are logged and passed to handleCustomMessage.
 */
package com.ralranix.iot.dm.app.jpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.ralranix.iot.dm.app.home.ContainerActivity;
import com.ralranix.iot.dm.app.login.ui.LoginActivity;

import app.login.domain.LoginHelper;
import app.util.JsonUtil;
import app.prefs.PreferenceStore;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Locale;

public final class PushMessageReceiver extends JPushMessageReceiver {
    public static final String TAG = "PushMessageReceiver";

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e(TAG, "[onCommandResult] " + cmdMessage);
    }

    @Override
    public void onConnected(Context context, boolean connected) {
        Log.e(TAG, "[onConnected] " + connected);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage cmdMessage) {
        super.onCheckTagOperatorResult(context, cmdMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    /**
     * register id
     */
    @Override
    public void onRegister(Context context, String registrationId) {
        Log.e("HTTP", "[onRegister] " + registrationId);
        // Stored on every registration, before the session check, so the id is saved even when
        // nobody is logged in.
        PreferenceStore.INSTANCE.putString("registrationId", registrationId);
        LoginHelper loginHelper = LoginHelper.INSTANCE;

        if (!TextUtils.isEmpty(loginHelper.getSession())) {
            Locale locale = Locale.getDefault();
            Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.getDefault()");
            // Language type is 1 for a Chinese default locale ("zh") and 2 for any other language;
            // e.g. an English device sends 2.
            int languageType = Intrinsics.areEqual(locale.getLanguage(), "zh") ? 1 : 2;
            // The request runs on its own thread rather than on the receiver callback's thread.
            new Thread(new RegisterDeviceTask(languageType, registrationId)).start();
        }
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(customMessage, "customMessage");
        Log.e(TAG, "[onMessage] " + customMessage);
        this.handleCustomMessage(context, customMessage);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(message, "message");
        Log.e(TAG, "[onNotifyMessageArrived] " + message);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        Log.e(TAG, "[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(message, "message");
        Log.e(TAG, "[onNotifyMessageOpened] " + message.toString());
        String extras = message.notificationExtras;
        // The extras are read as a JSON object, and its device_id value is cast to String; a
        // missing key leaves deviceId null.
        Object deviceIdValue = JsonUtil.INSTANCE.getGson().fromJson(extras, HashMap.class).get("device_id");
        String deviceId = (String) deviceIdValue;
        LoginHelper loginHelper = LoginHelper.INSTANCE;
        Log.e(TAG, "session-> " + loginHelper.getSession());
        CharSequence session = loginHelper.getSession();
        boolean notLoggedIn;
        // A null or empty session counts as logged out.
        if (session != null && session.length() != 0) {
            notLoggedIn = false;
        } else {
            notLoggedIn = true;
        }

        Intent intent;
        if (notLoggedIn) {
            intent = new Intent(context, LoginActivity.class);
            // NEW_TASK is required because the activity is started from a receiver context rather
            // than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            intent = new Intent(context, ContainerActivity.class);
            intent.putExtra("FRAGMENT", 3);
            intent.putExtra("DEVICE_ID", deviceId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    public final void handleCustomMessage(Context context, CustomMessage customMessage) {

    }

}

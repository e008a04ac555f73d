/*
 * Runnable that sends the push registration id and a language type to the cloud API, with
 * "android" as the platform.
 */
package com.ralranix.iot.dm.app.jpush;

import app.net.api.CloudApiClient;

public final class RegisterDeviceTask implements Runnable {
    public final int languageType;

    public final String registrationId;

    @Override
    public final void run() {
        try {
            CloudApiClient.instance.getApi()
                    .postOperateNotify("android", languageType, registrationId)
                    .execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public RegisterDeviceTask(int languageType, String registrationId) {
        this.languageType = languageType;
        this.registrationId = registrationId;
    }
}

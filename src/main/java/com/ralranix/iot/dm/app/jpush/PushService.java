/*
 * Empty subclass of the push library's common service, adding no behavior.
 */
package com.ralranix.iot.dm.app.jpush;

import cn.jpush.android.service.JCommonService;

public final class PushService extends JCommonService {
}

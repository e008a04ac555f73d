/*
 * Static wrappers around the default greenrobot EventBus. Posting delivers an EventOperateNotify
 * to every object registered through registerSubscriber until that object is passed to
 * unregisterSubscriber, and each method rejects a null argument before touching the bus.
 */
package app.util;

import com.ralranix.iot.dm.app.data.EventOperateNotify;

import kotlin.jvm.internal.Intrinsics;
import org.greenrobot.eventbus.EventBus;

/**
 * 事件总线
 */
public final class EventBusHelper {

    /**
     * Single shared instance. Posting, registering and unregistering all go through the same bus
     * reached by EventBus.getDefault().
     */
    public static final EventBusHelper INSTANCE = new EventBusHelper();

    public static void postEvent(EventOperateNotify event) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        EventBus.getDefault().post(event);
    }

    public static void registerSubscriber(Object subscriber) {
        Intrinsics.checkParameterIsNotNull(subscriber, "subscriber");
        // EventBus throws if the subscriber has no @Subscribe methods or is already registered, so
        // each register needs one matching unregister.
        EventBus.getDefault().register(subscriber);
    }

    public static void unregisterSubscriber(Object subscriber) {
        Intrinsics.checkParameterIsNotNull(subscriber, "subscriber");
        EventBus.getDefault().unregister(subscriber);
    }
}

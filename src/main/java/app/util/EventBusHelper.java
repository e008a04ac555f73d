package app.util;

import com.ralranix.iot.dm.app.data.EventOperateNotify;

import f.v.d.Intrinsics;
import k.b.a.EventBus;

/**
 * 事件总线
 */
public final class EventBusHelper {

    /**
     * Single shared instance. Posting, registering and unregistering all go through the same bus
     * reached by EventBus.c().
     */
    public static final EventBusHelper INSTANCE = new EventBusHelper();

    public final void postEvent(EventOperateNotify event) {
        Intrinsics.c(event, "event");
        EventBus.c().k(event);
    }

    /**
     * Each registered subscriber should later be passed to unregisterSubscriber with the same
     * object.
     */
    public final void registerSubscriber(Object subscriber) {
        Intrinsics.c(subscriber, "subscriber");
        EventBus.c().o(subscriber);
    }

    public final void unregisterSubscriber(Object subscriber) {
        Intrinsics.c(subscriber, "subscriber");
        EventBus.c().q(subscriber);
    }
}

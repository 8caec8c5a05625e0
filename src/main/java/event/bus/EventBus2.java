package event.bus;

import org.greenrobot.eventbus.EventBus;

/**
 * Static access to the default EventBus, the same bus that EventSubscriber uses directly.
 */
public class EventBus2 {
    private EventBus2() {
    }

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }
}

/*
 * Listens on the default EventBus for BusEvent and passes only the events whose id equals the
 * configured one to a callback. create registers the new object at once, so it receives events
 * before setEventId and setListener are called, and eventId is 0 until set. The callback receives
 * the subscriber itself so that it can call unregister2 to stop delivery.
 */
package com.huawei.cv80.printer_huawei.task;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import event.bus.BusEvent;

public class EventSubscriber {
    private int            eventId;
    private EventCallback  listener;

    public interface EventCallback {
        void onMatched(BusEvent event, EventSubscriber sender);
    }

    private EventSubscriber() {
        EventBus.getDefault().register(this);
    }

    public static EventSubscriber create() {
        return new EventSubscriber();
    }

    public EventSubscriber setEventId(int msgId) {
        eventId = msgId;
        return this;
    }

    public EventSubscriber setListener(EventCallback msgListener) {
        listener = msgListener;
        return this;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        if (event.getId() == eventId && listener != null) {
            listener.onMatched(event, this);
        }
    }

    public void unregister2() {
        EventBus.getDefault().unregister(this);
    }
}

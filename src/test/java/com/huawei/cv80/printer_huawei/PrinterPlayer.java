package com.huawei.cv80.printer_huawei;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import device.DeviceManager;
import device.protocol.PrintProtocol;

import event.bus.BusEvent;
import event.bus.EventBus2;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the printer in tests: connects the DeviceManager stand-in, posts the printer's replies on
 * the bus and waits for the requests that the app sends.
 */
public final class PrinterPlayer {
    private static int sMark;

    private PrinterPlayer() {
    }

    /** Connects the printer; sent() counts the requests from here on. */
    public static void connect() {
        sMark = DeviceManager.getInstance().getSentRequests().size();
        DeviceManager.getInstance().connect();
    }

    public static void post(int id, Object data) {
        BusEvent event = new BusEvent(id);
        event.setData(data);
        EventBus2.post(event);
    }

    public static void reply(PrintProtocol.Reply reply) {
        post(reply.getMsgId(), reply);
    }

    /** The requests of this type sent since connect(), oldest first. */
    public static <T> List<T> sent(Class<T> type) {
        List<PrintProtocol.Request> all = DeviceManager.getInstance().getSentRequests();
        List<T> found = new ArrayList<>();
        for (PrintProtocol.Request request : all.subList(Math.min(sMark, all.size()), all.size())) {
            if (type.isInstance(request)) {
                found.add(type.cast(request));
            }
        }
        return found;
    }

    /** Waits for the count-th request of this type since connect() and returns it. */
    public static <T> T awaitSent(Class<T> type, int count) {
        await(() -> sent(type).size() >= count);
        return sent(type).get(count - 1);
    }

    /** Runs the main looper, and the clock that background loopers wait on, until it holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(15).toNanos();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

/*
 * STAND-IN: the link to the photo printer. The printer is a device and is not rebuilt here.
 * Nothing is sent anywhere: send() keeps each request while "connected" so that a run can see what
 * the app sent, and whoever plays the printer posts its replies on the bus.
 */
package device;

import device.protocol.PrintProtocol;

import event.bus.BusEvent;
import event.bus.EventBus2;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
    private static final DeviceManager ourInstance = new DeviceManager();

    private final List<PrintProtocol.Request> mSentRequests = new ArrayList<>();
    private volatile boolean mConnected = false;

    public static DeviceManager getInstance() {
        return ourInstance;
    }

    private DeviceManager() {
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Returns whether the request went out, which it does only while connected.
     */
    public synchronized boolean send(PrintProtocol.Request request) {
        if (!mConnected) {
            return false;
        }
        mSentRequests.add(request);
        return true;
    }

    /**
     * A copy of the requests sent so far, oldest first.
     */
    public synchronized List<PrintProtocol.Request> getSentRequests() {
        return new ArrayList<>(mSentRequests);
    }

    public void connect() {
        mConnected = true;
    }

    /**
     * Drops the link; like a lost printer, this posts event 328.
     */
    public void disconnect() {
        mConnected = false;
        EventBus2.post(new BusEvent(328));
    }
}

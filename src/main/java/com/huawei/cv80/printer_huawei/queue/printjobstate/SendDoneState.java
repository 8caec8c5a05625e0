package com.huawei.cv80.printer_huawei.queue.printjobstate;

import event.bus.BusEvent;
import event.bus.EventBus2;

import com.huawei.cv80.printer_huawei.util.DebugLog;

/**
 * State reporting 4. It never registers on the bus, so onReceiveEvent is not called here, and
 * cancel only posts 36871.
 */
public class SendDoneState extends BaseState {
    private static final String TAG = "[PrintQueueDbg] SendDoneState";

    public SendDoneState() {
    }

    @Override
    public void enter() {
        DebugLog.info(TAG, "enter()");
    }

    @Override
    public void exit() {
        DebugLog.info(TAG, "exit()");
    }

    @Override
    protected void onReceiveEvent(BusEvent busEvent) {
        super.onReceiveEvent(busEvent);
    }

    @Override
    public void doWork() {

    }

    @Override
    public void cancel() {
        EventBus2.post(new BusEvent(36871));
    }

    @Override
    public int getState() {
        return 4;
    }
}

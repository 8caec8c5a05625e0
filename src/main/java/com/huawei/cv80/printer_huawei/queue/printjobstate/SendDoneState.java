/*
 * Marks that the image transfer finished. enter, exit and doWork only log or do nothing, and
 * onReceiveEvent defers to the empty base version.
 */
package com.huawei.cv80.printer_huawei.queue.printjobstate;

import event.bus.BusEvent;
import event.bus.EventBus2;

import com.huawei.cv80.printer_huawei.util.DebugLog;
import com.huawei.cv80.printer_huawei.queue.PrintQueueDef;

/**
 * State reporting PRINT_QUEUE_STATE_SEND_DONE. It never registers on the bus, so onReceiveEvent is
 * not called here, and cancel only posts EVENT_CANCEL_PRINT_JOB_DONE.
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
        // Completion is posted at once. exit is not called, so this stays the current state until
        // the caller replaces it.
        EventBus2.post(new BusEvent(PrintQueueDef.EVENT_CANCEL_PRINT_JOB_DONE));
    }

    @Override
    public int getState() {
        return PrintQueueDef.PRINT_QUEUE_STATE_SEND_DONE;
    }
}

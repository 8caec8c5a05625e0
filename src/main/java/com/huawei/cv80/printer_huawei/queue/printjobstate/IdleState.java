/*
 * Idle state for a connected printer. It neither subscribes to the bus nor sends anything: enter
 * runs doWork, which only calls exit, and exit only logs.
 */
package com.huawei.cv80.printer_huawei.queue.printjobstate;

import event.bus.BusEvent;
import event.bus.EventBus2;

import com.huawei.cv80.printer_huawei.util.DebugLog;
import com.huawei.cv80.printer_huawei.queue.PrintQueueDef;

public class IdleState extends BaseState {
    private static final String TAG = "[PrintQueueDbg] IdleState";

    public IdleState() {
    }

    @Override
    public void enter() {
        DebugLog.info(TAG, "enter()");
        // Because super.enter is not called, onEvent never fires for this state.
        doWork();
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
        exit();
    }

    @Override
    public void cancel() {
        // Cancel only posts EVENT_CANCEL_PRINT_JOB_DONE and does not change any state itself.
        EventBus2.post(new BusEvent(PrintQueueDef.EVENT_CANCEL_PRINT_JOB_DONE));
    }

    @Override
    public int getState() {
        return PrintQueueDef.PRINT_QUEUE_STATE_IDLE;
    }
}

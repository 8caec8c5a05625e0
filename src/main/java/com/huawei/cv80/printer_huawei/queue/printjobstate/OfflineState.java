/*
 * State chosen when no device is connected at start. Every method only logs or does nothing, and
 * since enter does not call super, it never subscribes to bus events.
 */
package com.huawei.cv80.printer_huawei.queue.printjobstate;

import com.huawei.cv80.printer_huawei.util.DebugLog;
import com.huawei.cv80.printer_huawei.queue.PrintQueueDef;

public class OfflineState extends BaseState {
    private static final String TAG = "[PrintQueueDbg] OfflineState";

    @Override
    public void enter() {
        DebugLog.info(TAG, "enter()");
    }

    @Override
    public void exit() {
        DebugLog.info(TAG, "exit()");
    }

    @Override
    public void doWork() {

    }

    @Override
    public void cancel() {

    }

    @Override
    public int getState() {
        return PrintQueueDef.PRINT_QUEUE_STATE_OFFLINE;
    }
}

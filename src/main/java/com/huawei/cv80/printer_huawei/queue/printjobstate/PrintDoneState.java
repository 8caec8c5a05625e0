package com.huawei.cv80.printer_huawei.queue.printjobstate;

import com.huawei.cv80.printer_huawei.util.DebugLog;
import com.huawei.cv80.printer_huawei.queue.PrintQueueDef;

/**
 * State reporting PRINT_QUEUE_STATE_PRINT_DONE. It registers on enter and unregisters on exit, but
 * does no work and ignores cancel.
 */
public class PrintDoneState extends BaseState {
    private static final String TAG = "[PrintQueueDbg] PrintDoneState";

    public PrintDoneState() {
    }

    @Override
    public void enter() {
        super.enter();
        DebugLog.info(TAG, "enter()");
    }

    @Override
    public void exit() {
        super.exit();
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
        return PrintQueueDef.PRINT_QUEUE_STATE_PRINT_DONE;
    }
}

/*
 * On enter, this state registers and requests a forced status refresh. Each 12801 reply either
 * starts the print or schedules another check after RETRY_DELAY_MS. The 12291 event, which carries
 * a PrintImageResult, either finishes the state with EVENT_WAIT_PRINT_DONE or restarts polling. No
 * retry limit is kept.
 */
package com.huawei.cv80.printer_huawei.queue.printjobstate;

import device.protocol.PrinterCommands;

import device.DeviceManager;

import android.os.Handler;

import event.bus.BusEvent;
import event.bus.EventBus2;

import com.huawei.cv80.printer_huawei.util.DebugLog;
import com.huawei.cv80.printer_huawei.queue.PrintQueueDef;
import com.huawei.cv80.printer_huawei.queue.PrintQueueItem;

/**
 * Polls printer status until it is ready, then sends the start-print command for the item's index.
 * Reports PRINT_QUEUE_STATE_WAIT_PRINT.
 */
public class WaitPrintState extends BaseState {
    private static final String TAG = "[PrintQueueDbg] WaitPrintState";

    private PrintQueueItem mPrintQueueItem;

    public WaitPrintState(PrintQueueItem printQueueItem) {
        super();
        mPrintQueueItem = printQueueItem;
    }

    private void startPrint() {
        DeviceManager.getInstance().send(new PrinterCommands.StartPrintCommand(mPrintQueueItem.getIndex()));
    }

    private void checkPrinterStatus() {
        PrinterCommands.CheckStatusCommand checkstatusCommand = new PrinterCommands.CheckStatusCommand();
        checkstatusCommand.setForceRefresh(true);
        DeviceManager.getInstance().send(checkstatusCommand);
    }

    @Override
    public void enter() {
        super.enter();
        DebugLog.info(TAG, "enter()");
        // doWork runs after super.enter, so the state is already subscribed when the status
        // request goes out.
        doWork();
    }

    @Override
    public void exit() {
        super.exit();
        DebugLog.info(TAG, "exit()");
    }

    @Override
    public void doWork() {
        checkPrinterStatus();
    }

    @Override
    public int getState() {
        return PrintQueueDef.PRINT_QUEUE_STATE_WAIT_PRINT;
    }

    @Override
    public void cancel() {
        // Exits first and then posts cancel event EVENT_CANCEL_PRINT_JOB_DONE.
        exit();
        EventBus2.post(new BusEvent(PrintQueueDef.EVENT_CANCEL_PRINT_JOB_DONE));
    }

    private void retry() {
        // Each retry uses its own unstored Handler on the calling thread's looper and reruns
        // doWork, a new status request, after RETRY_DELAY_MS.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doWork();
            }
        }, PrintQueueDef.RETRY_DELAY_MS);
    }

    @Override
    protected void onReceiveEvent(BusEvent busEvent) {
        switch (busEvent.getId()) {
            case 12801:
                PrinterCommands.PrinterStatus status = (PrinterCommands.PrinterStatus) busEvent.getData();
                int printstate = status.getPrintState();
                int deviceState = status.getDeviceState();
                DebugLog.debug(TAG, "GET_PRINTER_STATUS printState " + printstate);
                DebugLog.debug(TAG, "GET_PRINTER_STATUS deviceState " + deviceState);
                if (deviceState == 10) {
                    // Printer is in direct share busy state
                    DebugLog.debug(TAG, "Printer is in direct share busy status");
                    // Busy device: status is checked again later and no start command is sent.
                    retry();
                    return;
                }
                switch (printstate) {
                    case 0:
                        // Only print state 0 sends StartPrintCommand; the state then waits for a
                        // 12291 event to finish.
                        startPrint();
                        break;
                    default:
                        DebugLog.debug(TAG, "GET_PRINTER_STATUS deviceState " + deviceState);
                        retry();
                        break;
                }
                break;
            case 12291:
                // The data is cast to PrintImageResult without a type check, so this id must
                // always carry that type.
                int result = ((PrinterCommands.PrintImageResult) busEvent.getData()).getResult();
                DebugLog.debug(TAG, "PRINT_IMAGE: " + result);
                // Result 0 posts EVENT_WAIT_PRINT_DONE with true and exits. Any other result goes
                // back to polling status instead of resending the start command directly.
                if (result == 0) {
                    BusEvent waitPrintDoneEvent = new BusEvent(PrintQueueDef.EVENT_WAIT_PRINT_DONE);
                    waitPrintDoneEvent.setData(true);
                    EventBus2.post(waitPrintDoneEvent);
                    // exit unregisters the state, so later status replies no longer reach it.
                    exit();
                } else {
                    retry();
                }
                break;
        }
    }
}

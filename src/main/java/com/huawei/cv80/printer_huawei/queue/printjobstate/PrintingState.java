/*
 * Drives the printing of one queue item for a given number of copies. enter registers on the bus
 * and publishes copy 1. Each 12545 event reports a finished image: a non-retryable result counts
 * one copy down, while paper errors and retryable results recheck printer status after
 * RETRY_DELAY_MS. A 12801 status with print state 0 sends StartPrintCommand for the item's index
 * and publishes the next copy number; any other status polls again. When the count reaches zero,
 * the job-done event is posted, the state exits and the temp image file is deleted.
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

import java.io.File;

public class PrintingState extends BaseState {
    private static final String TAG = "[PrintQueueDbg] PrintingState";

    private PrintQueueItem mPrintQueueItem;
    /**
     * Copies still to print, decremented once per finished non-retryable image.
     */
    private int mRepeatNum;
    /**
     * Copy count fixed at construction and used to derive the current copy number.
     */
    private int mTotalNum;

    public PrintingState(PrintQueueItem printQueueItem, int copies) {
        mPrintQueueItem = printQueueItem;
        mRepeatNum = copies;
        mTotalNum = copies;
    }

    @Override
    public void enter() {
        super.enter();
        DebugLog.info(TAG, "enter()");

        // This only publishes the first copy number; enter sends no command, and doWork is empty.
        updateCurrentNum();
    }

    @Override
    public void exit() {
        super.exit();
        DebugLog.info(TAG, "exit()");
        // The image is deleted only when no copies remain, so exiting while copies remain leaves
        // the file in place.
        deleteImage();
    }

    @Override
    public void doWork() {

    }

    @Override
    public void cancel() {

    }

    @Override
    public int getState() {
        return PrintQueueDef.PRINT_QUEUE_STATE_PRINTING;
    }

    private void deleteImage() {
        if (mRepeatNum <= 0) {
            File deleteImageFile = new File(mPrintQueueItem.getPath());
            if (deleteImageFile.delete()) {
                DebugLog.info(TAG, "Delete temp image done.");
            }
        }
    }

    private void startPrint() {
        // The copy number is published before the command is sent, so listeners see the copy about
        // to print.
        updateCurrentNum();
        DeviceManager.getInstance().send(new PrinterCommands.StartPrintCommand(mPrintQueueItem.getIndex()));
    }

    private void checkPrinterStatus() {
        PrinterCommands.CheckStatusCommand checkstatusCommand = new PrinterCommands.CheckStatusCommand();
        checkstatusCommand.setForceRefresh(true);
        DeviceManager.getInstance().send(checkstatusCommand);
    }

    private void retry() {
        // new Handler() binds to the calling thread's looper; since events arrive on the main
        // thread, the delayed check runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPrinterStatus();
            }
        }, PrintQueueDef.RETRY_DELAY_MS);
    }

    /**
     * Checks the printer status again after a fixed delay before the next copy.
     */
    private void printNextWorkaround() {
        // Fixed 5000 ms wait before the status check, separate from RETRY_DELAY_MS.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkPrinterStatus();
            }
        }, 5 * 1000);
    }

    private void updateCurrentNum() {
        // Copy number = total - remaining + 1. With 3 copies, 3 remaining gives 1; after one
        // finished copy, 2 remaining gives 2.
        setCurrentNum(mTotalNum - mRepeatNum + 1);
        EventBus2.post(new BusEvent(PrintQueueDef.EVENT_PRINTING_NEXT));
    }

    @Override
    protected void onReceiveEvent(BusEvent busEvent) {
        switch (busEvent.getId()) {
            case 12545:
                PrinterCommands.PrintImageDone printImageDone = (PrinterCommands.PrintImageDone) busEvent.getData();
                int result = printImageDone.getResult();
                DebugLog.info(TAG, "EVENT_PRINT_IMAGE_DONE: " + result + " " + printImageDone.isRetryable());
                // A result of -25 is retried whatever isRetryable says, and it never decrements
                // the count.
                if (result == -25) {
                    DebugLog.info(TAG, "RESULT_GET_PAPER_ERROR");
                    retry();
                } else {
                    if (printImageDone.isRetryable()) {
                        retry();
                    } else {
                        // The count drops only here, so a retried copy keeps its number and is
                        // started again after the next status check.
                        mRepeatNum--;
                        DebugLog.info(TAG, "Remain: " + mRepeatNum);
                        // Only a count of exactly zero ends the job. It posts EVENT_PRINT_JOB_DONE
                        // with true, and exit deletes the image.
                        if (mRepeatNum == 0) {
                            BusEvent printDoneEvent = new BusEvent(PrintQueueDef.EVENT_PRINT_JOB_DONE);
                            printDoneEvent.setData(true);
                            EventBus2.post(printDoneEvent);
                            exit();
                        } else {
                            printNextWorkaround();
                        }
                    }
                }
                break;
            case 12801:
                PrinterCommands.PrinterStatus status = (PrinterCommands.PrinterStatus) busEvent.getData();
                int printstate = status.getPrintState();
                int deviceState = status.getDeviceState();
                DebugLog.debug(TAG, "GET_PRINTER_STATUS printState " + printstate);
                DebugLog.debug(TAG, "GET_PRINTER_STATUS deviceState " + deviceState);
                if (deviceState == 10) {
                    // Printer is in direct share busy state
                    DebugLog.debug(TAG, "Printer is in direct share busy status");
                    // Busy device: status is polled again later and no print is started.
                    retry();
                    return;
                }
                switch (printstate) {
                    case 0:
                        // Print state 0 is the only value that starts the next copy.
                        startPrint();
                        break;
                    default:
                        DebugLog.debug(TAG, "GET_PRINTER_STATUS deviceState " + deviceState);
                        retry();
                        break;
                }
                break;
        }
    }
}

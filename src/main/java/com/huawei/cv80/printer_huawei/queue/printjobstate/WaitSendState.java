/*
 * enter registers the state and starts transmission at once. doWork passes the item's path and
 * offset to startTransmit, which loads and encodes the image, then sends either a plain command or
 * a resend command depending on the offset. The 12288 reply decides the outcome: 0 posts
 * EVENT_WAIT_SEND_DONE and exits; -31 moves the shared PrintQueueDef.PRINT_INDEX forward by two
 * and stores it in the item before retrying; any other value just retries. mRetryHandler is
 * created on first use and cleared on exit, so a pending retry does not run after the state ends.
 */
package com.huawei.cv80.printer_huawei.queue.printjobstate;

import device.protocol.PrinterCommands;

import device.DeviceManager;

import android.os.Handler;

import event.bus.BusEvent;
import event.bus.EventBus2;

import com.huawei.cv80.printer_huawei.util.ImageEncoder;
import com.huawei.cv80.printer_huawei.util.DebugLog;
import com.huawei.cv80.printer_huawei.queue.PrintQueueDef;
import com.huawei.cv80.printer_huawei.queue.PrintQueueItem;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the item's image file, encodes it, and sends both the raw and encoded bytes to the device.
 * Reports PRINT_QUEUE_STATE_WAIT_SEND.
 */
public class WaitSendState extends BaseState {
    private static final String TAG = "[PrintQueueDbg] WaitSendState";

    private PrintQueueItem mPrintQueueItem;
    /**
     * Created on the first retry and reused after that; exit uses it to drop pending retries.
     */
    private transient Handler mRetryHandler;

    public WaitSendState(PrintQueueItem printQueueItem) {
        super();
        mPrintQueueItem = printQueueItem;
    }

    private void startTransmit(String filename, int resendIndex) {
        int realSize = 0;
        // Placeholders only: every failure path returns or throws before a send, so both buffers
        // are replaced by then.
        byte[] jpegBuffer = new byte[0];
        byte[] cvImageBuffer = new byte[0];
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(filename);
            // available() is taken as the file size, and the buffer is sized from it.
            realSize = fis.available();

            if (realSize > 0) {
                jpegBuffer = new byte[realSize];
            } else {
                // An empty file raises a RuntimeException. That is not an IOException, so once
                // finally closes the stream it escapes this method and doWork.
                throw new RuntimeException("No Such File");
            }

            // The read count is only logged; the full buffer of realSize bytes is passed on either
            // way.
            int iTotalRead = fis.read(jpegBuffer, 0, realSize);
            DebugLog.verbose(TAG, "read size " + iTotalRead);

            cvImageBuffer = ImageEncoder.encode(jpegBuffer);
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
            // I/O failures, including a missing file, are printed and end the attempt without
            // sending, posting an event or scheduling a retry.
            return;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // An offset of 0 means a first send; any other value becomes the resend index. For
        // example, offset 4 builds the same command and calls setResendIndex(4).
        if (resendIndex == 0) {
            sendImage(realSize, mPrintQueueItem.getIndex(), cvImageBuffer, jpegBuffer);
        } else {
            doReSendImage(realSize, resendIndex, mPrintQueueItem.getIndex(), cvImageBuffer, jpegBuffer);
        }
    }

    private boolean sendImage(int jpegImageSize, int index, byte[] cvImageBuffer, byte[] jpegImageBuffer) {
        DebugLog.debug(TAG, "sendImage");
        // One command carries the raw size, the item index, two fixed zero arguments, and the
        // encoded and raw buffers.
        PrinterCommands.SendImageCommand sendImageCommand = new PrinterCommands.SendImageCommand(
                jpegImageSize, index, 0, 0, cvImageBuffer, jpegImageBuffer);

        // startTransmit discards the returned boolean.
        return DeviceManager.getInstance().send(sendImageCommand);
    }

    private boolean doReSendImage(int imageSize, int resendIndex, int commandIndex, byte[] cvImageBuffer, byte[] jpegImageBuffer) {
        PrinterCommands.SendImageCommand sendImageCommand = new PrinterCommands.SendImageCommand(
                imageSize, commandIndex, 0, 0, cvImageBuffer, jpegImageBuffer);
        sendImageCommand.setResendIndex(resendIndex);

        return DeviceManager.getInstance().send(sendImageCommand);
    }

    @Override
    public void enter() {
        super.enter();
        DebugLog.info(TAG, "enter()");
        doWork();
    }

    @Override
    public void exit() {
        super.exit();
        DebugLog.info(TAG, "exit()");
        // Removing all callbacks and messages stops a queued retry from calling doWork after the
        // state has left.
        if (mRetryHandler != null)
            mRetryHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void doWork() {
        startTransmit(mPrintQueueItem.getPath(), mPrintQueueItem.getOffset());
    }

    private void retry() {
        // Retrying reruns the full read, encode and send after RETRY_DELAY_MS, unless exit() comes
        // first. There is no retry limit.
        if (mRetryHandler == null)
            mRetryHandler = new Handler();
        mRetryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doWork();
            }
        }, PrintQueueDef.RETRY_DELAY_MS);
    }

    @Override
    public void cancel() {
        DebugLog.info(TAG, "cancel()");
        // The cancel event is posted before exit, and no command is sent to the device.
        EventBus2.post(new BusEvent(PrintQueueDef.EVENT_CANCEL_PRINT_JOB_DONE));
        exit();
    }

    @Override
    public int getState() {
        return PrintQueueDef.PRINT_QUEUE_STATE_WAIT_SEND;
    }

    @Override
    protected void onReceiveEvent(BusEvent busEvent) {
        super.onReceiveEvent(busEvent);
        switch (busEvent.getId()) {
            // Data for 12288 is read as a SendImageResult. Result 0 posts EVENT_WAIT_SEND_DONE with
            // true and exits.
            case 12288:
                // BaseState.onEvent has already screened this id as a Reply and may have posted
                // EVENT_PRINTER_ERROR before this runs.
                int result = ((PrinterCommands.SendImageResult) busEvent.getData()).getResult();
                DebugLog.debug(TAG, "SEND_IMAGE: " + result);
                if (result == 0) {
                    BusEvent waitSendDoneEvent = new BusEvent(PrintQueueDef.EVENT_WAIT_SEND_DONE);
                    waitSendDoneEvent.setData(true);
                    EventBus2.post(waitSendDoneEvent);
                    exit();
                } else if (result == -31) {
                    // PRINT_INDEX is static, so the step of two carries over to later items. For
                    // example, 10 becomes 12, and the retry sends the image with index 12.
                    PrintQueueDef.PRINT_INDEX = PrintQueueDef.PRINT_INDEX + 2;
                    mPrintQueueItem.setIndex(PrintQueueDef.PRINT_INDEX);
                    retry();
                } else {
                    // Any other nonzero result resends the same image with the same index after
                    // the delay.
                    retry();
                }
                break;
        }
    }
}

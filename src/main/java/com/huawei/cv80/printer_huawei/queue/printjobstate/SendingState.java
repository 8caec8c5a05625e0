/*
 * Once registered by enter, this state turns device events into queue events. Sending progress
 * becomes EVENT_SENDING_PROGRESS_UPDATE, and completion or failure becomes EVENT_SENDING_DONE
 * followed by exit. cancel sends CancelSendCommand and then exits, which unregisters the state.
 */
package com.huawei.cv80.printer_huawei.queue.printjobstate;

import device.protocol.PrinterCommands;

import device.DeviceManager;

import event.bus.BusEvent;
import event.bus.EventBus2;

import com.huawei.cv80.printer_huawei.util.DebugLog;
import com.huawei.cv80.printer_huawei.queue.PrintQueueDef;

/**
 * Follows image transfer progress and reports PRINT_QUEUE_STATE_SENDING. Event 12544 carries the
 * sending status and 12547 carries the cancel result.
 */
public class SendingState extends BaseState {
    private static final String TAG = "[PrintQueueDbg] SendingState";

    public SendingState() {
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
        DebugLog.info(TAG, "cancel()");
        PrinterCommands.CancelSendCommand command = new PrinterCommands.CancelSendCommand();
        // We don't care result in this case.
        DeviceManager.getInstance().send(command);
        // exit unregisters the state, so this object stops handling bus events right after the
        // command is sent.
        exit();
    }

    @Override
    public int getState() {
        return PrintQueueDef.PRINT_QUEUE_STATE_SENDING;
    }

    @Override
    protected void onReceiveEvent(BusEvent busEvent) {
        if (busEvent.getId() == 12544) {
            PrinterCommands.ImageSendingStatus imageSendingStatus = (PrinterCommands.ImageSendingStatus) busEvent.getData();
            // Status 3 and status -1 both end this state with EVENT_SENDING_DONE, carrying true or
            // false respectively.
            if (imageSendingStatus.getStatus() == 3) {
                DebugLog.info(TAG, "IMAGE_SENDING_STATUS_READY_FOR_PRINTING");
                BusEvent sendDoneEvent = new BusEvent(PrintQueueDef.EVENT_SENDING_DONE);
                sendDoneEvent.setData(true);
                EventBus2.post(sendDoneEvent);
                exit();
            } else if (imageSendingStatus.getStatus() == 1) {
                // Status 1 is an in-between step: the progress is forwarded and the state stays
                // registered.
                DebugLog.info(TAG, "Image Sending: " + imageSendingStatus.getProgress());
                BusEvent sendingProgressEvent = new BusEvent(PrintQueueDef.EVENT_SENDING_PROGRESS_UPDATE);
                sendingProgressEvent.setData(imageSendingStatus.getProgress());
                EventBus2.post(sendingProgressEvent);
            } else if (imageSendingStatus.getStatus() == -1) {
                DebugLog.error(TAG, "Image Sending ERROR: " + imageSendingStatus.getStatus());
                BusEvent sendDoneEvent = new BusEvent(PrintQueueDef.EVENT_SENDING_DONE);
                sendDoneEvent.setData(false);
                EventBus2.post(sendDoneEvent);
                exit();
            } else {
                // Any other status is only logged, and the state keeps waiting.
                DebugLog.info(TAG, "Image Sending Status: " + imageSendingStatus.getStatus());
            }
        } else if (busEvent.getId() == 12547) {
            PrinterCommands.CancelSendResult cancelSendResult = (PrinterCommands.CancelSendResult) busEvent.getData();
            // The cancel result ends the state and posts EVENT_CANCEL_PRINT_JOB_DONE whatever its
            // value.
            DebugLog.info(TAG, "EVENT_CANCEL_IMAGE_SENDING_DONE: " + cancelSendResult.getResult());
            EventBus2.post(new BusEvent(PrintQueueDef.EVENT_CANCEL_PRINT_JOB_DONE));
            exit();
        } else {
            // Other ids, including the 12288 and 12545 replies that BaseState screens, are only
            // logged here in hex.
            DebugLog.info(TAG, "Not handle: " + Integer.toHexString(busEvent.getId()));
        }
    }
}

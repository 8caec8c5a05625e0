/*
 * Base class for the print-queue job states. Each subclass reports a state code through getState.
 * The enter and exit here register and unregister the object on EventBus2, so the subscribed
 * onEvent receives bus events only between those two calls. onEvent screens protocol replies for
 * printer status and may post EVENT_PRINTER_ERROR, then hands every event to onReceiveEvent, which
 * subclasses override to drive their own step. A subclass that overrides enter without calling
 * super never receives events.
 */
package com.huawei.cv80.printer_huawei.queue.printjobstate;

import device.protocol.PrintProtocol;
import device.protocol.PrinterCommands;

import event.bus.BusEvent;
import event.bus.EventBus2;

import com.huawei.cv80.printer_huawei.util.DebugLog;
import com.huawei.cv80.printer_huawei.queue.PrintQueueDef;
import com.huawei.cv80.printer_huawei.queue.PrintQueueHandler;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseState {
    private static final String TAG = "[PrintQueueDbg] BaseState";

    /**
     * Number of the copy now in progress; it stays 0 until a subclass sets it.
     */
    private int mCurrentNum = 0;

    public BaseState() {
    }

    public void enter() {
        EventBus2.register(this);
    }

    public void exit() {
        EventBus2.unregister(this);
    }

    public int getCurrentNum() {
        return mCurrentNum;
    }

    /**
     * Package-private, so only classes in this package can change the count that getCurrentNum
     * exposes.
     */
    void setCurrentNum(int currentNum) {
        mCurrentNum = currentNum;
    }

    /**
     * Runs on the main thread for each bus event while registered. It reports status changes as
     * event EVENT_PRINTER_ERROR, then passes every event to onReceiveEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent busEvent) {
        // Only PrintProtocol.Reply data is screened here; any other data goes straight to
        // onReceiveEvent.
        if (busEvent.getData() instanceof PrintProtocol.Reply) {
            PrintProtocol.Reply reply = (PrintProtocol.Reply) busEvent.getData();
            if (reply.getMsgId() == 12288) {
                int result = reply.getResult();
                DebugLog.debug(TAG, "result: " + result);
                DebugLog.debug(TAG, "MsgId: " + Integer.toHexString(reply.getMsgId()));
                // An error is posted only when the result differs from the code the queue handler
                // already holds and is not -31. For example, with a current code of -25, a result
                // of -25 posts nothing, while -24 posts -24.
                if (result != PrintQueueHandler.getInstance().getCurrentErrorCode() && (result != -31)) {
                    BusEvent returnEvent = new BusEvent(PrintQueueDef.EVENT_PRINTER_ERROR);
                    returnEvent.setData(result);
                    EventBus2.post(returnEvent);
                }
            } else if (reply.getMsgId() == 12545) {
                int result = reply.getResult();
                DebugLog.debug(TAG, "result: " + result);
                DebugLog.debug(TAG, "MsgId: " + Integer.toHexString(reply.getMsgId()));
                // For this id, only -25 and -24 count as new errors. A result of 0 is always
                // posted through the same error event, even when 0 is already the current code. A
                // result equal to the current code falls through to the 0 test, so for -25 nothing
                // is posted.
                if (result != PrintQueueHandler.getInstance().getCurrentErrorCode() && ((result == -25) || (result == -24))) {
                    BusEvent returnEvent = new BusEvent(PrintQueueDef.EVENT_PRINTER_ERROR);
                    returnEvent.setData(result);
                    EventBus2.post(returnEvent);
                } else if (result == 0) {
                    BusEvent returnEvent = new BusEvent(PrintQueueDef.EVENT_PRINTER_ERROR);
                    returnEvent.setData(result);
                    EventBus2.post(returnEvent);
                }
            } else if (reply.getMsgId() == 12801) {
                // The reply is cast to PrinterStatus so that both the print state and the device
                // state can be read.
                PrinterCommands.PrinterStatus status = (PrinterCommands.PrinterStatus) busEvent.getData();
                int printstate = status.getPrintState();
                int deviceState = status.getDeviceState();
                DebugLog.debug(TAG, "GET_PRINTER_STATUS printState " + printstate);
                DebugLog.debug(TAG, "GET_PRINTER_STATUS deviceState " + deviceState);
                if (deviceState == 10) {
                    // Printer is in direct share busy state
                    DebugLog.debug(TAG, "Printer is in direct share busy status");
                    // Returning here skips the status report, while the state still gets the
                    // event so that it can poll again.
                    onReceiveEvent(busEvent);
                    return;
                }
                // The print state is filtered like the 12288 result: nothing is posted when it
                // equals the current error code or is -31.
                if (printstate != PrintQueueHandler.getInstance().getCurrentErrorCode() && (printstate != -31)) {
                    BusEvent returnEvent = new BusEvent(PrintQueueDef.EVENT_PRINTER_ERROR);
                    returnEvent.setData(printstate);
                    EventBus2.post(returnEvent);
                }
            }
        }
        // This runs for every event, after any error event from the checks above has been posted.
        onReceiveEvent(busEvent);
    }

    /**
     * SubClass should override this method if they want get event.
     */
    protected void onReceiveEvent(BusEvent busEvent) {
    }

    public abstract void cancel();

    public abstract void doWork();

    public abstract int getState();
}

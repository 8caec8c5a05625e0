/*
 * Wraps one print request: the image paths become PrintQueueItem objects, the copy count is kept
 * as a total and a remaining count, and a StateManager holds the job's current state object. Each
 * transition method swaps in a new state object and, except for idle, starts it at once. The
 * states that take an item are given only the first image in the list. PrintQueueHandler calls
 * these transitions in response to bus events and reads getState to order and scan the queue.
 */
package com.huawei.cv80.printer_huawei.queue;

import android.util.Log;

import com.huawei.cv80.printer_huawei.queue.printjobstate.IdleState;
import com.huawei.cv80.printer_huawei.queue.printjobstate.OfflineState;
import com.huawei.cv80.printer_huawei.queue.printjobstate.PrintingState;
import com.huawei.cv80.printer_huawei.queue.printjobstate.SendDoneState;
import com.huawei.cv80.printer_huawei.queue.printjobstate.SendingState;
import com.huawei.cv80.printer_huawei.queue.printjobstate.StateManager;
import com.huawei.cv80.printer_huawei.queue.printjobstate.WaitPrintState;
import com.huawei.cv80.printer_huawei.queue.printjobstate.WaitSendState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PrintJob {
    private String mUuid;
    private List<PrintQueueItem> mImageList;
    private int mType;
    private int mRepeatNum = 0;
    /**
     * Copies still to print; starts equal to mRepeatNum and is recomputed by updateRemainNum from
     * the current state's count.
     */
    private int mRemainNum = 0;
    private StateManager mStateManager;


    public PrintJob(ArrayList<String> imageList, @PrintQueueDef.PrintQueueType int printType, int repeatNum) {
        mType = printType;
        mRepeatNum = repeatNum;
        mRemainNum = repeatNum;
        generatePrintQueueItem(imageList);
        mStateManager = new StateManager();
        mUuid = UUID.randomUUID().toString();
        Log.e("PrintJob","UUID: " + mUuid);
    }

    /**
     * Shrinks the total to what is left, so a PrintingState built later by
     * transitionToPrintingState gets only the remaining copies; repeat 5 with remain 2 becomes
     * repeat 2.
     */
    public void updateTotalNumber() {
        mRepeatNum = mRemainNum;
    }

    private void generatePrintQueueItem(ArrayList<String> imagePathList) {
        mImageList = new ArrayList<PrintQueueItem>();
        for (String path : imagePathList) {
            // Every item gets offset 0 and takes the next global index in PrintQueueItem's
            // constructor, so indexes keep rising across jobs.
            mImageList.add(new PrintQueueItem(path, 0));
        }
    }

    public int getType() {
        return mType;
    }

    public int getRepeatNum() {
        return mRepeatNum;
    }

    public int getCurrentNum() {
        return mStateManager.getCurrentStateInstance().getCurrentNum();
    }

    /**
     * Remaining copies are the total minus the current state's count; with repeat 3 and a current
     * count of 1 the result is 2. The handler calls this only for a job in the printing state.
     */
    public void updateRemainNum() {
        mRemainNum = mRepeatNum - mStateManager.getCurrentStateInstance().getCurrentNum();
        Log.e("PrintJob","mRemainNum: " + mRemainNum);
    }

    public int getRemainNum() {
        return mRemainNum;
    }

    public List<PrintQueueItem> getImageList() {
        return mImageList;
    }

    public int getState() {
        return mStateManager.getCurrentState();
    }

    public void execute() {
        mStateManager.start();
    }

    public void exit() {
        mStateManager.exit();
    }

    public void cancel() {
        mStateManager.cancel();
    }

    public void doWork() {
        mStateManager.doWork();
    }

    /**
     * Unlike the other transitions this one does not call start, so the idle state is only set,
     * not run.
     */
    public void transitionToIdleState() {
        mStateManager.setState(new IdleState());
    }

    public void transitionToWaitSendState() {
        // get(0) throws IndexOutOfBoundsException if the job was built with an empty image list.
        mStateManager.setState(new WaitSendState(mImageList.get(0)));
        mStateManager.start();
    }

    public void transitionToSendingState() {
        mStateManager.setState(new SendingState());
        mStateManager.start();
    }

    public void transitionToSendDoneState() {
        mStateManager.setState(new SendDoneState());
        mStateManager.start();
    }

    public void transitionToWaitPrintState() {
        mStateManager.setState(new WaitPrintState(mImageList.get(0)));
        mStateManager.start();
    }

    public void transitionToPrintingState() {
        // Passes mRepeatNum, which updateTotalNumber may already have lowered to the remaining
        // copies.
        mStateManager.setState(new PrintingState(mImageList.get(0), mRepeatNum));
        mStateManager.start();
    }

    public void transitionToOfflineState() {
        mStateManager.setState(new OfflineState());
        mStateManager.start();
    }

}

/*
 * Keeps the app-wide queue of print jobs and moves each one through idle, wait-send, sending,
 * send-done, wait-print and printing. Bus events handled on the main thread by onEvent advance the
 * first job that holds the matching state. A background HandlerThread handles two scheduling
 * messages that pick the next idle job to send or the next sent job to print. Offline jobs are
 * kept behind all others, and adding, cancelling, finishing and progress updates are written as
 * JSON to shared preferences. setApplication must be called before the first of these writes,
 * since mApplication starts null.
 */
package com.huawei.cv80.printer_huawei.queue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import event.bus.BusEvent;
import event.bus.EventBus2;

import com.google.gson.Gson;
import com.huawei.cv80.printer_huawei.util.DebugLog;
import com.huawei.cv80.printer_huawei.ui.printqueue.PrintQueueErrorManager;
import com.huawei.cv80.printer_huawei.device.DeviceInfoManager;
import device.DeviceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrintQueueHandler {
    private static final String TAG = "[PrintQueueDbg] PrintQueueHandler";

    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;
    private UpdateProgressListener mUpdateProgressListener;
    private Application mApplication = null;
    /**
     * Jobs in queue order; each state event advances the first job found in the matching state,
     * and EVENT_PRINT_JOB_DONE removes the head.
     */
    private List<PrintJob> mPrintJobQueue;
    /**
     * Last printer error code forwarded by handleError; starts at 0.
     */
    private int mCurrentErrorCode = 0;

    private static final int MSG_START_SEND_NEXT = 0x1001;
    private static final int MSG_START_PRINT_NEXT = 0x1002;

    /**
     * Eagerly created singleton, so the handler thread is running and the bus registration done as
     * soon as the class loads.
     */
    private static final PrintQueueHandler ourInstance = new PrintQueueHandler();
    public static PrintQueueHandler getInstance() {
        return ourInstance;
    }

    public void setApplication(Application application) {
        mApplication = application;
    }

    private PrintQueueHandler() {
        mPrintJobQueue = Collections.synchronizedList(new ArrayList<PrintJob>());
        createHandlerThread();
        EventBus2.register(this);
    }

    /**
     * The delay is in milliseconds; the message is handled on the background thread by the handler
     * built in createHandlerThread.
     */
    private void sendMsg(int msgId, long delayTime) {
        Message msg = new Message();
        msg.what = msgId;
        mHandler.sendMessageDelayed(msg, delayTime);
    }

    public PrintJob getPrintJob(int index) {
        return mPrintJobQueue.get(index);
    }

    public int getPrintJobCount() {
        return mPrintJobQueue.size();
    }

    /**
     * Resets the job to idle and moves it just before the first remaining offline job, or to the
     * end if none is left. Example: [A printing, B offline, C offline] with index 2 gives [A, C,
     * B].
     */
    private void restartOfflineItem(int index) {
        PrintJob printJob = mPrintJobQueue.get(index);
        printJob.transitionToIdleState();
        mPrintJobQueue.remove(index);
        for (int i = 0; i < mPrintJobQueue.size(); i++) {
            if (mPrintJobQueue.get(i).getState() == PrintQueueDef.PRINT_QUEUE_STATE_OFFLINE) {
                mPrintJobQueue.add(i, printJob);
                return;
            }
        }
        mPrintJobQueue.add(printJob);
    }

    /**
     * A job offered when the queue already holds QUEUE_MAX jobs is dropped without notice. The
     * check at size 14 marks the queue full before this job becomes the 15th.
     */
    public void addPrintItem(PrintJob printJob) {
        if (mPrintJobQueue.size() < PrintQueueDef.QUEUE_MAX) {
            if (mPrintJobQueue.size() == PrintQueueDef.QUEUE_MAX - 1)
                PrintQueueErrorManager.getInstance().setError(PrintQueueDef.ERROR_QUEUE_FULL);
            // A non-offline job is inserted before the first offline job so offline jobs stay at
            // the tail: [A idle, B offline] plus C gives [A, C, B].
            if (printJob.getState() != PrintQueueDef.PRINT_QUEUE_STATE_OFFLINE) {
                int offlineIndex = -1;
                for (int i = 0; i < mPrintJobQueue.size(); i++) {
                    if (mPrintJobQueue.get(i).getState() == PrintQueueDef.PRINT_QUEUE_STATE_OFFLINE) {
                        offlineIndex = i;
                        break;
                    }
                }
                if (offlineIndex > -1)
                    mPrintJobQueue.add(offlineIndex, printJob);
                else
                    mPrintJobQueue.add(printJob);
            } else {
                mPrintJobQueue.add(printJob);
            }
            updatePreferenceData();

            // Only if the device is connected now does the send scan run on the handler thread,
            // 500 ms later.
            if (DeviceManager.getInstance().isConnected())
                sendMsg(MSG_START_SEND_NEXT, 500);
        }
    }

    /**
     * Clears the error only if it is the queue-full one, so a printer error set meanwhile is kept.
     */
    private void releaseQueueFullError() {
        if (PrintQueueErrorManager.getInstance().getError() == PrintQueueDef.ERROR_QUEUE_FULL)
            PrintQueueErrorManager.getInstance().setError(0);
    }

    /**
     * Serializes the whole job list with Gson under the key PrintQueue in the preferences file
     * named after the package; commit writes synchronously on the calling thread.
     */
    private void updatePreferenceData() {
        String prefsName = mApplication.getApplicationContext().getPackageName();
        SharedPreferences prefs = mApplication.getSharedPreferences(prefsName, 0);
        SharedPreferences.Editor prefsEd = prefs.edit();
        Gson g = new Gson();
        String json = g.toJson(mPrintJobQueue);
        prefsEd.putString("PrintQueue", json);
        prefsEd.commit();
    }

    /**
     * Only an empty queue is guarded; an index outside the list throws. The job is cancelled
     * before it is removed, and once the queue is empty any error is cleared.
     */
    private void cancelPrintItem(int index) {
        if (!mPrintJobQueue.isEmpty()) {
            mPrintJobQueue.get(index).cancel();
            mPrintJobQueue.remove(index);
            updatePreferenceData();
            releaseQueueFullError();
            EventBus2.post(new BusEvent(5704));
            if (DeviceManager.getInstance().isConnected() && mPrintJobQueue.size() > 0)
                sendMsg(MSG_START_SEND_NEXT, 500);
            if (mPrintJobQueue.size() == 0)
                PrintQueueErrorManager.getInstance().setError(0);
        }
    }

    /**
     * Old strategy: a send may start only when the head job is idle, so only the head can begin
     * sending.
     */
    private boolean canStartSendOld() {
        return (mPrintJobQueue.size() == 0) ? false: mPrintJobQueue.get(0).getState() == PrintQueueDef.PRINT_QUEUE_STATE_IDLE;
    }

    /**
     * New strategy: a lone job may always start; otherwise no job may be waiting to send, sending,
     * sent or waiting to print. Printing and offline jobs do not block, so [A printing, B idle]
     * lets B start sending while A prints.
     */
    private boolean canStartSend() {
        if (mPrintJobQueue.size() == 1)
            return true;

        int countWaitSending = 0;
        int countSending = 0;
        int countWaitPrint = 0;
        int countSendDone = 0;
        for (PrintJob pj: mPrintJobQueue) {
            if (pj.getState() == PrintQueueDef.PRINT_QUEUE_STATE_WAIT_SEND)
                countWaitSending++;
            else if (pj.getState() == PrintQueueDef.PRINT_QUEUE_STATE_SENDING)
                countSending++;
            else if (pj.getState() == PrintQueueDef.PRINT_QUEUE_STATE_WAIT_PRINT)
                countWaitPrint++;
            else if (pj.getState() == PrintQueueDef.PRINT_QUEUE_STATE_SEND_DONE)
                countSendDone++;
        }
        return (countWaitSending + countSending + countWaitPrint + countSendDone) == 0;
    }

    /**
     * True when the queue is non-empty and no job is printing; a job waiting to print does not
     * block.
     */
    private boolean canStartPrint() {
        if (!mPrintJobQueue.isEmpty()) {
            for (PrintJob pj: mPrintJobQueue) {
                if (pj.getState() == PrintQueueDef.PRINT_QUEUE_STATE_PRINTING)
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Idle means empty, or holding only offline jobs.
     */
    public boolean isPrintQueueIdle() {
        if (mPrintJobQueue.size() == 0)
            return true;
        for (PrintJob pj: mPrintJobQueue) {
            if (pj.getState() == PrintQueueDef.PRINT_QUEUE_STATE_OFFLINE)
                continue;
            else
                return false;
        }
        return true;
    }


    /**
     * Both the firmware and hardware version strings, upper-cased, must compare lexicographically
     * greater than 00.6900; 00.6901 passes, and 00.6900 itself fails.
     */
    private boolean useNewStrategy() {
        boolean ret = false;
        if (DeviceInfoManager.getInstance().getFirmwareVersion().toUpperCase().compareTo("00.6900") > 0
                && DeviceInfoManager.getInstance().getHardwareVersion().toUpperCase().compareTo("00.6900") > 0)
          ret = true;
        return ret;
    }

    private void createHandlerThread() {
        mHandlerThread = new HandlerThread("PrintScheduleHandlerThread");
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The scans run under the list's lock, so the main thread cannot remove a job
                // while they read it by index.
                synchronized (mPrintJobQueue) {
                    switch (msg.what) {
                        case MSG_START_SEND_NEXT:
                            DebugLog.log(TAG, "MSG_START_SEND_NEXT");
                            // Picks the first idle job. The strategy check does not depend on i,
                            // so if it refuses that job it refuses every later one, and at most
                            // one job starts per message.
                            for (int i = 0; i < mPrintJobQueue.size(); i++) {
                                if (mPrintJobQueue.get(i).getState() == PrintQueueDef.PRINT_QUEUE_STATE_IDLE) {
                                    boolean canStartSend = useNewStrategy()? canStartSend() : canStartSendOld();
                                    if (canStartSend) {
                                        DebugLog.log(TAG, "Start sent index: " + mPrintJobQueue.get(i).getImageList().get(0).getIndex());
                                        mPrintJobQueue.get(i).transitionToWaitSendState();
                                        break;
                                    }
                                }
                            }
                            break;
                        case MSG_START_PRINT_NEXT:
                            DebugLog.log(TAG, "MSG_START_PRINT_NEXT");
                            // The first sent job moves to wait-print only when nothing is
                            // printing; event 39221 then carries its row index.
                            for (int i = 0; i < mPrintJobQueue.size(); i++) {
                                if (mPrintJobQueue.get(i).getState() == PrintQueueDef.PRINT_QUEUE_STATE_SEND_DONE) {
                                    if (canStartPrint()) {
                                        DebugLog.log(TAG, "Start print index: " + mPrintJobQueue.get(i).getImageList().get(0).getIndex());
                                        mPrintJobQueue.get(i).transitionToWaitPrintState();
                                        // report the index of the changed item
                                        BusEvent event = new BusEvent(39221);
                                        event.setData(i);
                                        EventBus2.post(event);
                                        break;
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final BusEvent event) {
        switch (event.getId()) {
            case 328:
                // move every job offline and drop the finished ones
                List<PrintJob> finishedJobs = new ArrayList<PrintJob>();
                for (PrintJob pj: mPrintJobQueue) {
                    // Each job's state is exited before updateTotalNumber sets its total to the
                    // remaining copies, so a restarted job prints only what was left; a job whose
                    // remaining count is 0 is removed below.
                    pj.exit();
                    pj.updateTotalNumber();
                    pj.transitionToOfflineState();
                    if (pj.getRemainNum() == 0)
                        finishedJobs.add(pj);
                }
                if (finishedJobs.size() > 0)
                    mPrintJobQueue.removeAll(finishedJobs);
                updatePreferenceData();
                PrintQueueErrorManager.getInstance().setError(0);
                EventBus2.post(new BusEvent(5704));
                break;
            case 34952:
                // The event data is the row index to cancel.
                cancelPrintItem((int) event.getData());
                break;
            case 34661:
                // Restarting is ignored while disconnected; otherwise the job goes idle ahead of
                // the offline jobs and the send scan runs at once.
                if (DeviceManager.getInstance().isConnected()) {
                    restartOfflineItem((int) event.getData());
                    EventBus2.post(new BusEvent(5704));
                    sendMsg(MSG_START_SEND_NEXT, 0);
                }
                break;

            case PrintQueueDef.EVENT_WAIT_SEND_DONE:
                DebugLog.log(TAG, "PrintQueueDef.EVENT_WAIT_SEND_DONE " + event.getData());
                // The data is a Boolean; false leaves the job in wait-send with nothing scheduled.
                if ((Boolean) event.getData()) {
                    for (int i = 0; i < mPrintJobQueue.size(); i++) {
                        if (mPrintJobQueue.get(i).getState() == PrintQueueDef.PRINT_QUEUE_STATE_WAIT_SEND) {
                            mPrintJobQueue.get(i).transitionToSendingState();
                            BusEvent rowChangedEvent = new BusEvent(39221);
                            rowChangedEvent.setData(i);
                            EventBus2.post(rowChangedEvent);
                            break;
                        }
                    }
                }
                break;
            case PrintQueueDef.EVENT_SENDING_PROGRESS_UPDATE:
                // Requires setUpdateProgress to have been called; the progress value in the data
                // is passed through unchanged.
                mUpdateProgressListener.update((int )event.getData());
                break;
            case PrintQueueDef.EVENT_SENDING_DONE:
                DebugLog.log(TAG, "PrintQueueDef.EVENT_SENDING_DONE " + event.getData());
                for (int i = 0; i < mPrintJobQueue.size(); i++) {
                    if (mPrintJobQueue.get(i).getState() == PrintQueueDef.PRINT_QUEUE_STATE_SENDING) {
                        mPrintJobQueue.get(i).transitionToSendDoneState();
                        BusEvent rowChangedEvent = new BusEvent(39221);
                        rowChangedEvent.setData(i);
                        EventBus2.post(rowChangedEvent);

                        // Sending finished, so the print scan runs at once to move the first sent
                        // job to wait-print.
                        sendMsg(MSG_START_PRINT_NEXT, 0);
                        break;
                    }
                }
                break;
            case PrintQueueDef.EVENT_WAIT_PRINT_DONE:
                DebugLog.log(TAG, "PrintQueueDef.EVENT_WAIT_PRINT_DONE " + event.getData());
                for (int i = 0; i < mPrintJobQueue.size(); i++) {
                    if (mPrintJobQueue.get(i).getState() == PrintQueueDef.PRINT_QUEUE_STATE_WAIT_PRINT) {
                        mPrintJobQueue.get(i).transitionToPrintingState();
                        BusEvent rowChangedEvent = new BusEvent(39221);
                        rowChangedEvent.setData(i);
                        EventBus2.post(rowChangedEvent);
                        break;
                    }
                }
                // With the new strategy, a job entering print no longer blocks canStartSend, so
                // the next idle job may start sending now.
                if (useNewStrategy())
                    sendMsg(MSG_START_SEND_NEXT, 0);
                break;
            case PrintQueueDef.EVENT_PRINTING_NEXT:
                for (int i = 0; i < mPrintJobQueue.size(); i++) {
                    if (mPrintJobQueue.get(i).getState() == PrintQueueDef.PRINT_QUEUE_STATE_PRINTING) {
                        // Recomputes the remaining copies from the printing state's count; the
                        // write below stores the new count in the saved JSON.
                        mPrintJobQueue.get(i).updateRemainNum();
                        BusEvent rowChangedEvent = new BusEvent(39221);
                        rowChangedEvent.setData(i);
                        EventBus2.post(rowChangedEvent);
                        break;
                    }
                }
                updatePreferenceData();
                break;
            case PrintQueueDef.EVENT_PRINT_JOB_DONE:
                releaseQueueFullError();
                // Removes the job at index 0 without checking its state.
                mPrintJobQueue.remove(0);
                EventBus2.post(new BusEvent(5704));
                updatePreferenceData();
                // New strategy: the next job may already be sent, so the print scan runs after
                // 5000 ms. Old strategy: no other job was sent, so the send scan runs at once.
                if (useNewStrategy())
                    sendMsg(MSG_START_PRINT_NEXT, 5000);
                else
                    sendMsg(MSG_START_SEND_NEXT, 0);
                break;
            case PrintQueueDef.EVENT_CANCEL_PRINT_JOB_DONE:
                DebugLog.log(TAG, "EVENT_CANCEL_PRINT_JOB_DONE");
                break;
            case PrintQueueDef.EVENT_PRINTER_ERROR:
                DebugLog.log(TAG, "EVENT_PRINTER_ERROR");
                handleError((int)event.getData());
                break;
        }
    }

    public int getCurrentErrorCode() {
        return mCurrentErrorCode;
    }

    /**
     * Only a change of code is forwarded, so the same error reported twice in a row reaches the
     * error manager once.
     */
    private void handleError(int errCode) {
        DebugLog.log(TAG, "handleError " + errCode);
        if (mCurrentErrorCode != errCode) {
            mCurrentErrorCode = errCode;
            PrintQueueErrorManager.getInstance().setError(errCode);
        }
    }

    public void setUpdateProgress(UpdateProgressListener updateProgress) {
        mUpdateProgressListener = updateProgress;
    }

    public interface UpdateProgressListener {
        void update(int progress);
    }

}

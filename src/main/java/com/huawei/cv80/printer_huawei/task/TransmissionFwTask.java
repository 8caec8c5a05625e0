/*
 * Sends the bundled firmware image to the printer in one data command and waits until the printer
 * reports that the transfer finished or failed. onPreExecute takes the semaphore's only permit and
 * registers on EventBus2. doInBackground then sends the image and blocks on a second acquire until
 * onEvent releases it or cancels the task. Normal completion calls completeListener, and
 * cancellation calls listener.onFailure. Progress reaches progressListener through 12560 events
 * rather than through publishProgress.
 */
package com.huawei.cv80.printer_huawei.task;

import android.content.Context;
import android.os.AsyncTask;

import device.DeviceManager;
import device.protocol.PrinterCommands;
import event.bus.BusEvent;
import event.bus.EventBus2;

import com.huawei.cv80.printer_huawei.R;
import com.huawei.cv80.printer_huawei.util.ChecksumUtil;
import com.huawei.cv80.printer_huawei.util.DebugLog;
import com.huawei.cv80.printer_huawei.ui.home.FirmwareUpdateHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransmissionFwTask extends AsyncTask<InputStream, Integer, Integer> {
    private WeakReference<Context> context;
    protected Semaphore lock = new Semaphore(1);
    private TransmissionListener listener;
    private FirmwareUpdateHelper.ProgressListener progressListener;
    private FirmwareUpdateHelper.CompleteListener completeListener;

    public interface TransmissionListener {
        void onSuccess();

        void onFailure();
    }

    public TransmissionFwTask(Context context) {
        this.context = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        try {
            // Taking the permit here, before registering, means a release from onEvent is what
            // unblocks sendFirmware.
            lock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        EventBus2.register(this);
    }

    @Override
    protected Integer doInBackground(InputStream... inputStreams) {
        return sendFirmware(inputStreams);
    }

    /**
     * Reads the whole raw resource at once, sized by available(), and sends it as a single
     * FirmwareDataCommand with the checksum from ChecksumUtil and the two middle arguments set to
     * 0. An empty resource or an IOException returns without sending, and the finally block closes
     * the stream on every path through the try.
     */
    private void streamFirmware() {
        InputStream inputStream = context.get().getResources().openRawResource(R.raw.fw07400);
        int size;
        byte[] chunk;
        byte[] crc;
        try {
            size = inputStream.available();
            if (size <= 0) {
                return;
            }
            chunk = new byte[size];
            int actual = inputStream.read(chunk, 0, size);
            DebugLog.debug("TransmissionFwTask", "read size " + actual);

            crc = ChecksumUtil.compute(chunk);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        PrinterCommands.FirmwareDataCommand request = new PrinterCommands.FirmwareDataCommand(size, 0, 0, crc, chunk);
        DeviceManager.getInstance().send(request);
    }

    /**
     * Blocks until onEvent releases the permit; cancel(true) interrupts the wait, and the caught
     * exception lets it return 0. If streamFirmware returned early without sending, only an event
     * or cancellation ends this wait.
     */
    protected Integer sendFirmware(InputStream... inputStreams) {
        streamFirmware();

        try {
            lock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 12561 releases on result 0 and cancels on any other result. For 12560, state 3 releases,
     * while state -1 or -2 cancels. 328 cancels in every case, and cancellation reports failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        switch (event.getId()) {
            case 328:
                cancel(true);
                break;
            case 12561:
                PrinterCommands.DataResultResponse data = (PrinterCommands.DataResultResponse) event.getData();
                if (data.getResultCode() == 0) {
                    lock.release();
                } else {
                    DebugLog.error("TransmissionFwTask", "WTF, Impossible!!!!!");
                    cancel(true);
                }
                break;
            case 12560:
                PrinterCommands.TransmissionProgressResponse progress = (PrinterCommands.TransmissionProgressResponse) event.getData();
                if (progressListener != null) {
                    progressListener.onProgress(progress.getProgress());
                }

                if (progress.getState() == 3) {
                    lock.release();
                } else if (progress.getState() == -2 || progress.getState() == -1) {
                    cancel(true);
                }
                break;
        }
    }

    /**
     * Runs only when the wait ended by a release. It unregisters so that no later event reaches a
     * finished task, then notifies completeListener.
     */
    protected void finishTransmission(Integer integer) {
        DebugLog.error("TransmissionFwTask", "onPostExecute");
        EventBus2.unregister(this);
        if (completeListener != null) {
            completeListener.onComplete();
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        finishTransmission(integer);
    }

    /**
     * Cancellation, whether by a failure state, a refused data command or a lost printer, skips
     * onPostExecute, so completeListener is not called and the failure is reported here.
     */
    protected void handleCancelled(Integer integer) {
        // A status request is sent, and its send result is only logged before the failure is
        // reported.
        PrinterCommands.GetStatusCommand getStatusCmd = new PrinterCommands.GetStatusCommand();
        boolean isOK = DeviceManager.getInstance().send(getStatusCmd);
        DebugLog.error("TransmissionFwTask", "onCancelled isOK" + isOK);

        if (listener != null) {
            listener.onFailure();
        }
        EventBus2.unregister(this);
    }

    @Override
    protected void onCancelled(Integer integer) {
        handleCancelled(integer);
    }

    /**
     * Sets the TransmissionListener used on cancellation, not the CompleteListener.
     */
    public void setCompleteListener(TransmissionListener listener) {
        this.listener = listener;
    }

    protected void reportProgress(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    /**
     * Receives the raw progress value from each 12560 event on the main thread.
     */
    public void setProgressListener(FirmwareUpdateHelper.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Called from finishTransmission after a successful transfer; separate from the listener that
     * setCompleteListener sets.
     */
    public void setOnCompleteListener(FirmwareUpdateHelper.CompleteListener listener) {
        this.completeListener = listener;
    }
}

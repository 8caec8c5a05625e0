/*
 * Runs a printer firmware upgrade as an AsyncTask whose background thread waits on a one-permit
 * semaphore. onPreExecute registers on EventBus2 and takes the only permit, so the second acquire
 * in runUpgrade blocks once StartUpgradeCommand has been sent. handleEvent, a five-minute timer or
 * cancellation ends that wait, and listener hears start, error, timeout or cancel. With no
 * connected device, runUpgrade instead publishes progress 1 to 100 every 50 ms.
 */
package com.huawei.cv80.printer_huawei.task;

import android.os.AsyncTask;

import device.DeviceManager;
import device.protocol.PrinterCommands;
import event.bus.BusEvent;
import event.bus.EventBus2;

import com.huawei.cv80.printer_huawei.util.DebugLog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FwUpgradeTask extends AsyncTask<Void, Integer, Integer> {
    /**
     * Upgrade progress and result callbacks.
     */
    public interface UpgradeListener {
        void onStart();

        void onProgress(int progress);

        void onError();

        void onTimeout();

        void onCancel();
    }

    /**
     * Timeout.
     */
    private Timer timer;

    private Semaphore lock = new Semaphore(1);
    private UpgradeListener listener;
    /**
     * Set only by a 12563 response with result 0; until then a 328 event cancels the task.
     */
    private boolean accepted = false;

    @Override
    protected void onPreExecute() {
        EventBus2.register(this);
        try {
            lock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return runUpgrade(voids);
    }

    /**
     * Returns 0 in both branches. The offline loop takes about 100 × 50 ms = 5 seconds and reports
     * each step through onProgressUpdate.
     */
    protected Integer runUpgrade(Void... voids) {
        if (DeviceManager.getInstance().isConnected()) {
            startUpgrade();
            try {
                // Blocks until handleEvent or the timer releases; cancel(true) interrupts this
                // wait instead, and catching InterruptedException lets the method return.
                lock.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            for (int i = 1; i <= 100; ++i) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                publishProgress(i);
            }
        }

        return 0;
    }

    private void startUpgrade() {
        accepted = false;

        PrinterCommands.StartUpgradeCommand cmd = new PrinterCommands.StartUpgradeCommand();
        DeviceManager.getInstance().send(cmd);

        // java.util.Timer runs the task on its own thread, so onTimeout is called off the main
        // thread after 5 * 60 * 1000 = 300000 ms, unless finishUpgrade or handleCancelled cancels
        // the timer first.
        timer = new Timer();
        DebugLog.error("FwUpgradeTask", "Start timer!");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                DebugLog.error("FwUpgradeTask", "Timer timeout...");
                listener.onTimeout();

                lock.release();
            }
        }, 5 * 60 * 1000);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        reportProgress(progress);
    }

    @Override
    protected void onCancelled(Integer integer) {
        handleCancelled(integer);
    }

    protected void finishUpgrade(Integer integer) {
        if (timer != null) {
            timer.cancel();
        }
        EventBus2.unregister(this);
        DebugLog.error("FwUpgradeTask", "onPostExecute");
        super.onPostExecute(integer);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        finishUpgrade(integer);
    }

    protected void reportProgress(Integer... progress) {
        if (listener != null) {
            listener.onProgress(progress[0]);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        handleEvent(event);
    }

    private void handleEvent(BusEvent event) {
        switch (event.getId()) {
            case 328:
                if (!accepted) {
                    cancel(true);
                }
                break;
            // Either result ends the wait: the release wakes runUpgrade, which returns, and that
            // leads to finishUpgrade.
            case 12563:
                PrinterCommands.StartUpgradeResponse response = (PrinterCommands.StartUpgradeResponse) event.getData();
                if (response.getResultCode() == 0) {
                    accepted = true;
                    listener.onStart();
                } else {
                    listener.onError();
                }

                lock.release();
                break;
            // A zero result releases nothing, so the task keeps waiting for another event or the
            // timer.
            case 12562:
                PrinterCommands.UpgradeResultResponse updateResult = (PrinterCommands.UpgradeResultResponse) event.getData();
                if (updateResult.getResultCode() != 0) {
                    listener.onError();

                    lock.release();
                }
                break;
        }
    }

    /**
     * Called instead of finishUpgrade after cancel(true); it does the same timer and bus cleanup
     * and reports onCancel.
     */
    protected void handleCancelled(Integer integer) {
        if (timer != null) {
            timer.cancel();
        }

        if (listener != null) {
            listener.onCancel();
        }

        EventBus2.unregister(this);
    }

    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }
}

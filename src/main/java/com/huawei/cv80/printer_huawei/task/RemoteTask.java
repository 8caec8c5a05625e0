/*
 * Sends one request to the printer and waits off the main thread for the bus event whose id was
 * set in the Builder. It then passes that event to the callback on the main thread. The
 * constructor registers on EventBus2, onPreExecute sends the request and takes the only permit,
 * and doInBackground blocks until onEvent stores the matching event and releases. An event with id
 * 328 cancels the task, which skips the callback.
 */
package com.huawei.cv80.printer_huawei.task;

import android.os.AsyncTask;

import device.DeviceManager;
import device.protocol.PrintProtocol;
import event.bus.BusEvent;
import event.bus.EventBus2;

import com.huawei.cv80.printer_huawei.util.DebugLog;

import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoteTask extends AsyncTask<Object, Integer, Integer> {
    public static class Builder {
        private RemoteTask task;

        public Builder() {
            task = new RemoteTask();
        }

        public Builder setCallback(ResultCallback callback) {
            task.responseCallback = callback;
            return this;
        }

        public Builder setRequest(PrintProtocol.Request request) {
            task.request = request;
            return this;
        }

        public Builder setMessageId(int responseMessageId) {
            task.expectedMessageId = responseMessageId;
            return this;
        }

        public RemoteTask build() {
            if (task.responseCallback == null) {
                throw new RuntimeException("Update UI Callback is not set");
            }

            // -1 is the constructor's marker for an id that was never set.
            if (task.expectedMessageId == -1) {
                throw new RuntimeException("Response Message ID is not set");
            }

            return task;
        }
    }

    private Semaphore lock;

    // Request
    private Object  request;

    // Expected message
    private int expectedMessageId;
    // Response
    private BusEvent response;

    // Callback
    private ResultCallback responseCallback;

    private RemoteTask() {
        this.lock = new Semaphore(1);
        this.expectedMessageId = -1;

        EventBus2.register(this);
    }

    @Override
    protected Integer doInBackground(Object... params) {
        return waitForResponse(params);
    }

    protected Integer waitForResponse(Object... params) {
        try {
            lock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    protected void onPreExecute() {
        if (request instanceof PrintProtocol.Request) {
            // Send request
            DeviceManager.getInstance().send((PrintProtocol.Request)request);
        } else if (request instanceof BusEvent) {
            EventBus2.post(request);
        }

        // A response that arrives before this acquire is not lost: its release raises the permits
        // from 1 to 2, this acquire drops them to 1, and waitForResponse then gets a permit at
        // once.
        try {
            lock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * ASYNC mode delivers on a bus worker thread. response is stored before the release so that it
     * is already set when waitForResponse returns.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(BusEvent event) {
        if (event.getId() == expectedMessageId) {
            response = event;
            lock.release();
        } else if (event.getId() == 328) {
            cancel(true);
        }
    }

    /**
     * Only unregisters, so responseCallback is never called for a cancelled task.
     */
    @Override
    protected void onCancelled() {
        DebugLog.error("RemoteTask", "onCancelled");
        EventBus2.unregister(this);
    }

    protected void notifyCallback(Integer integer) {
        responseCallback.onResult(response);
        EventBus2.unregister(this);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        notifyCallback(integer);
    }
}

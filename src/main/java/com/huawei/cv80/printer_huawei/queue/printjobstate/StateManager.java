/*
 * Holds the current job state and forwards start, doWork, cancel, exit and state queries to it.
 * The first state is Idle or Offline, depending on whether the device is connected when the
 * manager is built.
 */
package com.huawei.cv80.printer_huawei.queue.printjobstate;

import device.DeviceManager;

public class StateManager {
    private BaseState mBaseState;

    public StateManager() {
        if (DeviceManager.getInstance().isConnected()) {
            mBaseState = new IdleState();
        } else {
            mBaseState = new OfflineState();
        }
    }

    public void setState(BaseState baseState) {
        // This only swaps the reference: the old state is not exited, and the new one is not
        // entered until start is called.
        mBaseState = baseState;
    }

    public void doWork() {
        mBaseState.doWork();
    }

    public int getCurrentState() {
        return mBaseState.getState();
    }

    public BaseState getCurrentStateInstance() {
        return mBaseState;
    }

    public void start() {
        mBaseState.enter();
    }

    public void cancel() {
        mBaseState.cancel();
    }

    public void exit() {
        mBaseState.exit();
    }
}

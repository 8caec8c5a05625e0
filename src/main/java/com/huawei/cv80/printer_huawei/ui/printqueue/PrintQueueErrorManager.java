/*
 * One process-wide instance holds a single volatile int that any thread may set or read.
 * PrintQueueTest reads it after printer replies and resets it between steps.
 */
package com.huawei.cv80.printer_huawei.ui.printqueue;

/**
 * Holds the print queue's current error code; 0 is no error.
 */
public class PrintQueueErrorManager {
    private static final PrintQueueErrorManager ourInstance = new PrintQueueErrorManager();

    private volatile int mError = 0;

    public static PrintQueueErrorManager getInstance() {
        return ourInstance;
    }

    private PrintQueueErrorManager() {
    }

    public void setError(int error) {
        mError = error;
    }

    public int getError() {
        return mError;
    }
}

/*
 * Two one-method callbacks: one receives an int progress, the other signals completion.
 */
package com.huawei.cv80.printer_huawei.ui.home;

/**
 * Listeners of a firmware update.
 */
public class FirmwareUpdateHelper {
    public interface ProgressListener {
        void onProgress(int progress);
    }

    public interface CompleteListener {
        void onComplete();
    }
}

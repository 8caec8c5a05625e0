package com.huawei.cv80.printer_huawei;

import android.app.Application;

import com.huawei.cv80.printer_huawei.analytics.HiAnalyticHandler;
import com.huawei.cv80.printer_huawei.queue.PrintQueueHandler;

/**
 * The app's start: hands the application to the print queue, which saves through it, and sets up
 * the analytics handler.
 */
public class PrinterApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PrintQueueHandler.getInstance().setApplication(this);
        HiAnalyticHandler.init(this, true);
    }
}

/*
 * A Robolectric check of app start-up. The manifest's application must be PrinterApplication, and
 * the launcher must be ContractActivity showing its agree view. The analytics handler must exist,
 * and a job added to the queue must appear in the shared preferences under "PrintQueue". The job
 * is then removed, so the singleton queue does not carry it into other tests.
 */
package com.huawei.cv80.printer_huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.huawei.cv80.printer_huawei.analytics.HiAnalyticHandler;
import com.huawei.cv80.printer_huawei.queue.PrintJob;
import com.huawei.cv80.printer_huawei.queue.PrintQueueDef;
import com.huawei.cv80.printer_huawei.queue.PrintQueueHandler;
import com.huawei.cv80.printer_huawei.ui.settings.ContractActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherOpensWithTheQueueAndAnalyticsWired() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PrinterApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ContractActivity.class.getName(), launch.getComponent().getClassName());
        ContractActivity activity = Robolectric.buildActivity(ContractActivity.class, launch).setup().get();
        // isShown is true only when the view and all its ancestors are visible and attached, so
        // the activity must be fully set up.
        assertTrue(activity.findViewById(R.id.app_contract_agree).isShown());
        assertNotNull(HiAnalyticHandler.getInstance());

        PrintQueueHandler queue = PrintQueueHandler.getInstance();
        queue.addPrintItem(new PrintJob(new ArrayList<>(Collections.singletonList("/photo.jpg")),
                PrintQueueDef.PRINT_QUEUE_TYPE_GALLERY, 1));
        // The saved text is read right after the add, before the removal below rewrites it.
        String saved = app.getSharedPreferences(app.getPackageName(), 0).getString("PrintQueue", "");
        // The job just added is the last one, so its index is the count minus one.
        PrinterPlayer.post(34952, queue.getPrintJobCount() - 1);
        assertTrue(saved.contains("/photo.jpg"));
    }
}

/*
 * Checks that reportDeviceInfo returns 0 and, through the log tag HiAnalyticHandler, reports the
 * serial, the model and an ip field.
 */
package com.huawei.cv80.printer_huawei.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HiAnalyticHandlerTest {
    @Test
    public void reportsThePrinterToTheAnalyticsClient() {
        assertEquals(0, HiAnalyticHandler.getInstance().reportDeviceInfo("SN0042"));
        // ShadowLog keeps the Log calls made in the test. Only the presence of device_ip= is
        // checked, so its value may be empty.
        assertTrue(ShadowLog.getLogsForTag("HiAnalyticHandler").stream().anyMatch(log ->
                log.msg.contains("Printer_PSI") && log.msg.contains("device_sn=SN0042")
                        && log.msg.contains("device_model=CV80") && log.msg.contains("device_ip=")));
    }
}

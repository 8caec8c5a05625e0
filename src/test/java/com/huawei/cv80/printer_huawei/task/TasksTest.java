/*
 * Runs the firmware transmission, firmware upgrade, remote request and event-subscriber tasks
 * under Robolectric against a simulated printer. The PrinterPlayer helpers connect, wait until the
 * app has sent a given command, and post printer replies on the bus. Each test logs listener
 * callbacks as strings in one shared list and compares the whole sequence once the task reaches
 * FINISHED. DeviceManager is a singleton, so the After method drops its link, and every test
 * starts disconnected.
 */
package com.huawei.cv80.printer_huawei.task;

import static com.huawei.cv80.printer_huawei.PrinterPlayer.await;
import static com.huawei.cv80.printer_huawei.PrinterPlayer.awaitSent;
import static com.huawei.cv80.printer_huawei.PrinterPlayer.connect;
import static com.huawei.cv80.printer_huawei.PrinterPlayer.post;
import static com.huawei.cv80.printer_huawei.PrinterPlayer.reply;
import static com.huawei.cv80.printer_huawei.PrinterPlayer.sent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.AsyncTask;

import com.huawei.cv80.printer_huawei.R;

import device.DeviceManager;
import device.protocol.PrinterCommands;

import event.bus.BusEvent;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    /**
     * One equality check on this list covers the order of callbacks, their count and any
     * duplicates. Tests that run several tasks either clear it or let entries build up on purpose.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Disconnecting also posts event 328 on the bus, the same event a lost printer produces, so a
     * task from one test cannot keep running into the next.
     */
    @After
    public void disconnect() {
        DeviceManager.getInstance().disconnect();
    }

    /**
     * Wires all three listener kinds. The asserted sequences show that a good transfer reports
     * through the on-complete listener, never through onSuccess.
     */
    private TransmissionFwTask transmission() {
        TransmissionFwTask task = new TransmissionFwTask(RuntimeEnvironment.getApplication());
        task.setProgressListener(progress -> calls.add("progress " + progress));
        task.setOnCompleteListener(() -> calls.add("complete"));
        task.setCompleteListener(new TransmissionFwTask.TransmissionListener() {
            public void onSuccess() {
                calls.add("success");
            }

            public void onFailure() {
                calls.add("failure");
            }
        });
        // The task is returned already running, so callers wait for its FirmwareDataCommand before
        // they post replies.
        task.execute();
        return task;
    }

    private FwUpgradeTask upgrade() {
        FwUpgradeTask task = new FwUpgradeTask();
        task.setListener(new FwUpgradeTask.UpgradeListener() {
            public void onStart() {
                calls.add("start");
            }

            public void onProgress(int progress) {
                calls.add("progress " + progress);
            }

            public void onError() {
                calls.add("error");
            }

            public void onTimeout() {
                calls.add("timeout");
            }

            public void onCancel() {
                calls.add("cancel");
            }
        });
        task.execute();
        return task;
    }

    /**
     * A cancelled AsyncTask also ends in FINISHED, so the tests check isCancelled separately where
     * it matters.
     */
    private void awaitEnd(AsyncTask<?, ?, ?> task) {
        await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void transmissionSendsTheFirmwareWithItsCrcAndCompletes() throws Exception {
        connect();
        TransmissionFwTask task = transmission();
        // The count is cumulative within a test: later transmissions in the second test wait for
        // the 2nd, 3rd and 4th FirmwareDataCommand.
        PrinterCommands.FirmwareDataCommand data = awaitSent(PrinterCommands.FirmwareDataCommand.class, 1);
        Application app = RuntimeEnvironment.getApplication();
        try (InputStream in = app.getResources().openRawResource(R.raw.fw07400)) {
            byte[] firmware = in.readAllBytes();
            assertTrue(firmware.length > 0);
            assertArrayEquals(firmware, data.getData());
            CRC32 crc = new CRC32();
            crc.update(firmware);
            // The CRC is the CRC32 of the whole image as four big-endian bytes, ByteBuffer's
            // default order. The int cast keeps the low 32 bits of the long, so a value of
            // 0x1A2B3C4D becomes bytes 1A 2B 3C 4D.
            assertArrayEquals(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), data.getCrc());
        }

        // State 1 only reports progress. The DataResultResponse of 0 then ends the task, which
        // leaves exactly "progress 40" and "complete".
        reply(new PrinterCommands.TransmissionProgressResponse(40, 1));
        reply(new PrinterCommands.DataResultResponse(0));
        awaitEnd(task);
        assertEquals(List.of("progress 40", "complete"), calls);
    }

    @Test
    public void transmissionCompletesOnStateThreeAndFailsOnStateMinusOneARefusalOrALostPrinter() {
        connect();
        TransmissionFwTask done = transmission();
        awaitSent(PrinterCommands.FirmwareDataCommand.class, 1);
        // State 3 completes the task without any DataResultResponse.
        reply(new PrinterCommands.TransmissionProgressResponse(100, 3));
        awaitEnd(done);
        assertEquals(List.of("progress 100", "complete"), calls);

        calls.clear();
        TransmissionFwTask failed = transmission();
        awaitSent(PrinterCommands.FirmwareDataCommand.class, 2);
        // State -1 cancels the task and reports failure, and the task sends one GetStatusCommand,
        // checked below.
        reply(new PrinterCommands.TransmissionProgressResponse(10, -1));
        awaitEnd(failed);
        assertTrue(failed.isCancelled());
        assertEquals(List.of("progress 10", "failure"), calls);
        assertEquals(1, sent(PrinterCommands.GetStatusCommand.class).size());

        // No clear happens from here on, so the refused and lost cases each append to the list and
        // the final check expects three "failure" entries in all.
        TransmissionFwTask refused = transmission();
        awaitSent(PrinterCommands.FirmwareDataCommand.class, 3);
        reply(new PrinterCommands.DataResultResponse(-1));
        awaitEnd(refused);
        TransmissionFwTask lost = transmission();
        awaitSent(PrinterCommands.FirmwareDataCommand.class, 4);
        // Disconnecting mid-transfer posts event 328, and the task ends with a failure.
        DeviceManager.getInstance().disconnect();
        awaitEnd(lost);
        assertEquals(List.of("progress 10", "failure", "failure", "failure"), calls);
    }

    @Test
    public void upgradeStartsWhenThePrinterAccepts() {
        connect();
        FwUpgradeTask task = upgrade();
        awaitSent(PrinterCommands.StartUpgradeCommand.class, 1);
        // An accepted start ends the task with only "start" and no progress callbacks.
        reply(new PrinterCommands.StartUpgradeResponse(0));
        awaitEnd(task);
        assertEquals(List.of("start"), calls);
    }

    @Test
    public void upgradeReportsErrorsAndIsCancelledByALostPrinter() {
        connect();
        FwUpgradeTask refused = upgrade();
        awaitSent(PrinterCommands.StartUpgradeCommand.class, 1);
        reply(new PrinterCommands.StartUpgradeResponse(1));
        awaitEnd(refused);

        FwUpgradeTask failed = upgrade();
        awaitSent(PrinterCommands.StartUpgradeCommand.class, 2);
        // Across the refused task and this one, exactly two "error" entries are logged.
        reply(new PrinterCommands.UpgradeResultResponse(0));
        reply(new PrinterCommands.UpgradeResultResponse(7));
        awaitEnd(failed);
        assertEquals(List.of("error", "error"), calls);

        FwUpgradeTask lost = upgrade();
        awaitSent(PrinterCommands.StartUpgradeCommand.class, 3);
        // Losing the printer cancels the task and reports onCancel rather than onError.
        DeviceManager.getInstance().disconnect();
        awaitEnd(lost);
        assertTrue(lost.isCancelled());
        assertEquals(List.of("error", "error", "cancel"), calls);
    }

    @Test
    public void upgradeWithNoPrinterCountsProgressToOneHundred() {
        // With no connect, nothing can be sent, and the task steps progress on its own: exactly
        // 100 entries, from 1 to 100.
        FwUpgradeTask task = upgrade();
        awaitEnd(task);
        assertEquals(100, calls.size());
        assertEquals("progress 1", calls.get(0));
        assertEquals("progress 100", calls.get(99));
    }

    @Test
    public void remoteTaskHandsTheExpectedReplyToItsCallback() {
        connect();
        List<Object> results = new ArrayList<>();
        PrinterCommands.GetStatusCommand request = new PrinterCommands.GetStatusCommand();
        // The message id 12801 marks which bus reply belongs to this request.
        RemoteTask task = new RemoteTask.Builder().setRequest(request).setMessageId(12801)
                .setCallback(results::add).build();
        task.execute();
        // The request object itself reaches DeviceManager.send, not a copy.
        assertSame(request, sent(PrinterCommands.GetStatusCommand.class).get(0));

        // This unrelated reply comes first and must not reach the callback. Only the PrinterStatus
        // does, wrapped in a BusEvent that carries the same object as its data.
        reply(new PrinterCommands.PrintImageResult(0));
        PrinterCommands.PrinterStatus status = new PrinterCommands.PrinterStatus(0, 0);
        reply(status);
        awaitEnd(task);
        assertEquals(1, results.size());
        assertSame(status, ((BusEvent) results.get(0)).getData());
    }

    @Test
    public void remoteTaskIsCancelledByALostPrinterAndNeedsCallbackAndId() {
        connect();
        List<Object> results = new ArrayList<>();
        RemoteTask task = new RemoteTask.Builder().setRequest(new PrinterCommands.GetStatusCommand())
                .setMessageId(12801).setCallback(results::add).build();
        task.execute();
        // Disconnecting before any reply cancels the task, and the callback never fires.
        DeviceManager.getInstance().disconnect();
        awaitEnd(task);
        assertTrue(task.isCancelled());
        assertTrue(results.isEmpty());

        // A builder missing a callback, or missing a message id, fails in build with a
        // RuntimeException. Neither builder sets a request.
        assertThrows(RuntimeException.class, () -> new RemoteTask.Builder().setMessageId(12801).build());
        assertThrows(RuntimeException.class, () -> new RemoteTask.Builder().setCallback(results::add).build());
    }

    @Test
    public void subscriberCallsBackForItsIdUntilUnregistered() {
        List<BusEvent> matched = new ArrayList<>();
        // The results are checked right after each post with no waiting, so delivery happens
        // during post.
        EventSubscriber subscriber = EventSubscriber.create().setEventId(5704)
                .setListener((event, sender) -> matched.add(event));
        // A post with a different id is ignored.
        post(39221, 1);
        post(5704, "changed");
        assertEquals(1, matched.size());
        assertEquals("changed", matched.get(0).getData());

        // After unregister2, later posts on 5704 are no longer delivered.
        subscriber.unregister2();
        post(5704, "again");
        assertEquals(1, matched.size());
    }
}

/*
 * Drives the singleton print queue end to end against a scripted printer. PrinterPlayer connects
 * the device, posts replies on the bus and waits for the requests the queue sends. Each test
 * asserts job states, progress, error codes and the text saved under "PrintQueue". Because the
 * queue, the error manager and the version holder outlive each test, @Before clears the error and
 * @After disconnects, empties the queue and resets the versions. Posting 34952 with an index
 * removes the job at that index, as the queue-full test shows.
 */
package com.huawei.cv80.printer_huawei.queue;

import static com.huawei.cv80.printer_huawei.PrinterPlayer.await;
import static com.huawei.cv80.printer_huawei.PrinterPlayer.awaitSent;
import static com.huawei.cv80.printer_huawei.PrinterPlayer.connect;
import static com.huawei.cv80.printer_huawei.PrinterPlayer.post;
import static com.huawei.cv80.printer_huawei.PrinterPlayer.reply;
import static com.huawei.cv80.printer_huawei.PrinterPlayer.sent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.huawei.cv80.printer_huawei.device.DeviceInfoManager;
import com.huawei.cv80.printer_huawei.ui.printqueue.PrintQueueErrorManager;

import device.DeviceManager;
import device.protocol.PrinterCommands;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrintQueueTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final PrintQueueHandler queue = PrintQueueHandler.getInstance();

    @Before
    public void clearError() {
        // Posting the printer-error event with 0 has to leave the error manager at 0, which the
        // queue-full test checks before its first add.
        post(PrintQueueDef.EVENT_PRINTER_ERROR, 0);
    }

    @After
    public void emptyQueue() {
        // Disconnecting first means no printer is connected while the loop below removes the jobs.
        DeviceManager.getInstance().disconnect();
        // Index 0 is removed until none remain. If a removal ever stopped lowering the count, this
        // loop would not end.
        while (queue.getPrintJobCount() > 0) {
            post(34952, 0);
        }
        DeviceInfoManager.getInstance().setFirmwareVersion("");
        DeviceInfoManager.getInstance().setHardwareVersion("");
    }

    /** A job of one red JPEG image, 4 x 2 pixels. */
    private PrintJob job(int copies) throws Exception {
        // TYPE_INT_RGB has no alpha, so ImageIO can write it as JPEG. Every pixel is red, so the
        // first decoded bytes can be checked as high, low, low.
        BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 2; y++) {
                image.setRGB(x, y, Color.RED.getRGB());
            }
        }
        // Each job gets its own file in a folder that JUnit deletes after the test. The first test
        // shows the queue deleting the file itself when the job ends.
        File file = folder.newFile();
        ImageIO.write(image, "jpg", file);
        return new PrintJob(new ArrayList<>(Collections.singletonList(file.getPath())),
                PrintQueueDef.PRINT_QUEUE_TYPE_GALLERY, copies);
    }

    private String saved() {
        Application app = RuntimeEnvironment.getApplication();
        // The preferences file is named after the package, and mode 0 is private. An empty string
        // means nothing has been saved yet.
        return app.getSharedPreferences(app.getPackageName(), 0).getString("PrintQueue", "");
    }

    private int index(PrintJob job) {
        // Every test job holds one image, so this is the index the image is sent and printed
        // under.
        return job.getImageList().get(0).getIndex();
    }

    @Test
    public void printsEachCopyThenRemovesTheJob() throws Exception {
        connect();
        List<Integer> progress = new ArrayList<>();
        // Receives each progress value from ImageSendingStatus replies while the image is sending.
        queue.setUpdateProgress(progress::add);
        PrintJob job = job(2);
        File image = new File(job.getImageList().get(0).getPath());
        queue.addPrintItem(job);

        PrinterCommands.SendImageCommand send = awaitSent(PrinterCommands.SendImageCommand.class, 1);
        // After the send request, the job waits for SendImageResult. The JPEG goes exactly as on
        // disk, and the encoded copy is 4 x 2 pixels x 3 bytes = 24, red first.
        assertEquals(PrintQueueDef.PRINT_QUEUE_STATE_WAIT_SEND, job.getState());
        assertEquals(index(job), send.getIndex());
        assertArrayEquals(Files.readAllBytes(image.toPath()), send.getJpegImage());
        byte[] rgb = send.getEncodedImage();
        assertEquals(4 * 2 * 3, rgb.length);
        assertTrue((rgb[0] & 0xff) > 200 && (rgb[1] & 0xff) < 50 && (rgb[2] & 0xff) < 50);

        // Each assertion right after a reply relies on the reply being handled before reply()
        // returns.
        reply(new PrinterCommands.SendImageResult(0));
        assertEquals(PrintQueueDef.PRINT_QUEUE_STATE_SENDING, job.getState());
        reply(new PrinterCommands.ImageSendingStatus(1, 40));
        assertEquals(Collections.singletonList(40), progress);
        // Status 3 marks the image ready, which is followed by a status request before any print.
        reply(new PrinterCommands.ImageSendingStatus(3, 100));

        awaitSent(PrinterCommands.CheckStatusCommand.class, 1);
        assertEquals(PrintQueueDef.PRINT_QUEUE_STATE_WAIT_PRINT, job.getState());
        // Print state 0 with device state 0 is ready, so StartPrintCommand goes out under the sent
        // image's index.
        reply(new PrinterCommands.PrinterStatus(0, 0));
        assertEquals(index(job), sent(PrinterCommands.StartPrintCommand.class).get(0).getIndex());
        reply(new PrinterCommands.PrintImageResult(0));
        assertEquals(PrintQueueDef.PRINT_QUEUE_STATE_PRINTING, job.getState());
        // The copy count rises as each print starts, so it is 1 of 2 here.
        assertEquals(1, job.getCurrentNum());

        reply(new PrinterCommands.PrintImageDone(0, false));
        awaitSent(PrinterCommands.CheckStatusCommand.class, 2);
        // Device state 10 is a direct share, so no second print starts. The queue asks again and
        // prints once it reads 0, 0.
        reply(new PrinterCommands.PrinterStatus(0, 10));
        assertEquals(1, sent(PrinterCommands.StartPrintCommand.class).size());
        awaitSent(PrinterCommands.CheckStatusCommand.class, 3);
        reply(new PrinterCommands.PrinterStatus(0, 0));
        assertEquals(2, sent(PrinterCommands.StartPrintCommand.class).size());
        assertEquals(2, job.getCurrentNum());
        // Once the last copy starts, the saved queue already shows none remaining, but the image
        // stays until that copy is done.
        assertTrue(saved().contains("\"mRemainNum\":0"));
        assertTrue(image.exists());

        // The final PrintImageDone removes the job, deletes its image and saves an empty list.
        reply(new PrinterCommands.PrintImageDone(0, false));
        assertEquals(0, queue.getPrintJobCount());
        assertFalse(image.exists());
        assertEquals("[]", saved());
    }

    @Test
    public void fifteenthJobFillsTheQueueAndCancelRemovesTheChosenOne() throws Exception {
        List<PrintJob> jobs = new ArrayList<>();
        // No printer is connected, so the jobs only pile up. The error is checked before each add,
        // so ERROR_QUEUE_FULL can come only from the QUEUE_MAX-th add.
        for (int i = 0; i < PrintQueueDef.QUEUE_MAX; i++) {
            assertEquals(0, PrintQueueErrorManager.getInstance().getError());
            jobs.add(job(1));
            queue.addPrintItem(jobs.get(i));
        }
        assertEquals(PrintQueueDef.ERROR_QUEUE_FULL, PrintQueueErrorManager.getInstance().getError());
        // This add, made while the queue is full, must leave the count at 15.
        queue.addPrintItem(job(1));
        assertEquals(15, queue.getPrintJobCount());

        // Removing index 3 shifts the later jobs down, so the fifth job added now sits at 3.
        // Freeing the place clears the full error.
        post(34952, 3);
        assertEquals(14, queue.getPrintJobCount());
        assertFalse(queue.getPrintJob(3) == jobs.get(3));
        assertSame(jobs.get(4), queue.getPrintJob(3));
        assertEquals(0, PrintQueueErrorManager.getInstance().getError());
    }

    @Test
    public void lostPrinterTakesJobsOfflineAndRestartSendsTheChosenOneFirst() throws Exception {
        connect();
        PrintJob sending = job(2);
        // A job with zero copies has nothing left to print, and the disconnect below drops it,
        // while the sending job goes offline.
        PrintJob finished = job(0);
        queue.addPrintItem(sending);
        queue.addPrintItem(finished);
        awaitSent(PrinterCommands.SendImageCommand.class, 1);
        // An error set before the disconnect has to be cleared by it.
        PrintQueueErrorManager.getInstance().setError(-5);

        DeviceManager.getInstance().disconnect();
        assertEquals(1, queue.getPrintJobCount());
        assertEquals(PrintQueueDef.PRINT_QUEUE_STATE_OFFLINE, sending.getState());
        assertEquals(0, PrintQueueErrorManager.getInstance().getError());
        PrintJob other = job(1);
        queue.addPrintItem(other);

        // While the printer is gone, event 34661 for index 1 leaves the order unchanged. After
        // reconnecting, the same event moves that job to the front, and it is sent first while the
        // other job stays offline.
        post(34661, 1);
        assertSame(other, queue.getPrintJob(1));
        connect();
        post(34661, 1);
        assertSame(other, queue.getPrintJob(0));
        // sent() counts only from the latest connect(), so the first send here is the one after
        // reconnecting.
        assertEquals(index(other), awaitSent(PrinterCommands.SendImageCommand.class, 1).getIndex());
        assertEquals(PrintQueueDef.PRINT_QUEUE_STATE_WAIT_SEND, other.getState());
        assertEquals(PrintQueueDef.PRINT_QUEUE_STATE_OFFLINE, sending.getState());
    }

    @Test
    public void printerErrorReachesTheErrorManagerOnceAndAnIndexClashResends() throws Exception {
        connect();
        queue.addPrintItem(job(1));
        awaitSent(PrinterCommands.SendImageCommand.class, 1);
        // A failing send result sets the error once. After the test clears it, the same code again
        // does not set it.
        reply(new PrinterCommands.SendImageResult(-5));
        assertEquals(-5, PrintQueueErrorManager.getInstance().getError());
        PrintQueueErrorManager.getInstance().setError(0);
        reply(new PrinterCommands.SendImageResult(-5));
        assertEquals(0, PrintQueueErrorManager.getInstance().getError());

        // Each failed result is followed by another SendImageCommand, so the reply to the -31
        // clash is the fourth send. It carries PRINT_INDEX + 2 and leaves the error at 0.
        int clashIndex = PrintQueueDef.PRINT_INDEX + 2;
        reply(new PrinterCommands.SendImageResult(-31));
        assertEquals(clashIndex, awaitSent(PrinterCommands.SendImageCommand.class, 4).getIndex());
        assertEquals(0, PrintQueueErrorManager.getInstance().getError());

        // The job is removed right after another failure. Idling the looper for twice
        // RETRY_DELAY_MS then shows that no fifth send follows, so removal has to cancel the
        // pending retry.
        reply(new PrinterCommands.SendImageResult(-5));
        post(34952, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PrintQueueDef.RETRY_DELAY_MS * 2));
        assertEquals(4, sent(PrinterCommands.SendImageCommand.class).size());
    }

    @Test
    public void missingImageIsNotSent() {
        connect();
        // This path names a file that is never created in the temp folder.
        PrintJob job = new PrintJob(new ArrayList<>(Collections.singletonList(folder.getRoot() + "/gone.jpg")),
                PrintQueueDef.PRINT_QUEUE_TYPE_GALLERY, 1);
        queue.addPrintItem(job);
        await(() -> job.getState() == PrintQueueDef.PRINT_QUEUE_STATE_WAIT_SEND);
        // The scheduler holds the queue's lock until the job has entered wait-send, so the count
        // waits for that to end.
        assertEquals(1, queue.getPrintJobCount());
        // The job reaches wait-send and stays in the queue, yet no SendImageCommand is recorded
        // for it.
        assertTrue(sent(PrinterCommands.SendImageCommand.class).isEmpty());
    }

    @Test
    public void queueIsSavedWhileAJobWaitsToSend() throws Exception {
        connect();
        PrintJob waiting = job(1);
        PrintJob added = job(1);
        queue.addPrintItem(waiting);
        // Waiting for the first send puts that job in wait-send before the second is added, and
        // the queue must still be saved then.
        awaitSent(PrinterCommands.SendImageCommand.class, 1);
        queue.addPrintItem(added);
        assertTrue(saved().contains(added.getImageList().get(0).getPath()));

        // Removing index 1 rewrites the saved queue without the added job and keeps the waiting
        // one.
        post(34952, 1);
        assertEquals(1, queue.getPrintJobCount());
        assertTrue(saved().contains(waiting.getImageList().get(0).getPath()));
        assertFalse(saved().contains(added.getImageList().get(0).getPath()));
    }

    @Test
    public void newerPrinterSendsTheNextJobWhileOnePrints() throws Exception {
        // These versions make the queue treat the printer as newer. @After resets both to empty.
        DeviceInfoManager.getInstance().setFirmwareVersion("00.7000");
        DeviceInfoManager.getInstance().setHardwareVersion("00.7000");
        connect();
        PrintJob first = job(1);
        PrintJob second = job(1);
        queue.addPrintItem(first);
        queue.addPrintItem(second);
        awaitSent(PrinterCommands.SendImageCommand.class, 1);
        reply(new PrinterCommands.SendImageResult(0));
        reply(new PrinterCommands.ImageSendingStatus(3, 100));
        awaitSent(PrinterCommands.CheckStatusCommand.class, 1);
        // While the first image waits for the status reply, the second job has not started.
        assertEquals(PrintQueueDef.PRINT_QUEUE_STATE_IDLE, second.getState());

        reply(new PrinterCommands.PrinterStatus(0, 0));
        reply(new PrinterCommands.PrintImageResult(0));
        assertEquals(PrintQueueDef.PRINT_QUEUE_STATE_PRINTING, first.getState());
        // Once the first job is printing, the second is sent without waiting for the first to
        // finish.
        assertEquals(index(second), awaitSent(PrinterCommands.SendImageCommand.class, 2).getIndex());
        assertEquals(PrintQueueDef.PRINT_QUEUE_STATE_WAIT_SEND, second.getState());
    }
}

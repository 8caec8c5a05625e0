/*
 * Holds the print queue's shared constants: bus event ids handled by PrintQueueHandler.onEvent,
 * the numeric job states, the job types, the queue limit and a global image counter.
 */
package com.huawei.cv80.printer_huawei.queue;

public class PrintQueueDef {
    /**
     * PrintQueueHandler.onEvent switches on these ids to move the matching job to its next state.
     */
    public static final int EVENT_WAIT_SEND_DONE =  0x9001;
    public static final int EVENT_SENDING_PROGRESS_UPDATE =  0x9002;
    public static final int EVENT_SENDING_DONE  = 0x9003;
    public static final int EVENT_WAIT_PRINT_DONE  = 0x9004;
    public static final int EVENT_PRINTING_NEXT  = 0x9005;
    public static final int EVENT_PRINT_JOB_DONE  = 0x9006;
    public static final int EVENT_CANCEL_PRINT_JOB_DONE  = 0x9007;
    public static final int EVENT_PRINTER_ERROR = 0x9999;

    //for queue status
    public static final int PRINT_QUEUE_STATE_UNKNOWN = -1;
    /**
     * Values compared with PrintJob.getState; PrintQueueHandler scans the queue for them to choose
     * which job advances.
     */
    public static final int PRINT_QUEUE_STATE_IDLE = 0;
    public static final int PRINT_QUEUE_STATE_WAIT_SEND = 1;
    public static final int PRINT_QUEUE_STATE_CHECK_BLUE_CARD = 2;
    public static final int PRINT_QUEUE_STATE_SENDING = 3;
    public static final int PRINT_QUEUE_STATE_SEND_DONE = 4;
    public static final int PRINT_QUEUE_STATE_WAIT_PRINT = 5;
    public static final int PRINT_QUEUE_STATE_PRINTING = 6;
    public static final int PRINT_QUEUE_STATE_PRINT_DONE = 7;
    public static final int PRINT_QUEUE_STATE_OFFLINE = 9;

    public @interface PrintQueueStatus{}

    //for printer type
    public static final int PRINT_QUEUE_TYPE_GALLERY    = 0;
    public static final int PRINT_QUEUE_TYPE_COLLAGE    = 1;
    public static final int PRINT_QUEUE_TYPE_ID         = 2;
    public static final int PRINT_QUEUE_TYPE_CARD       = 3;
    public static final int PRINT_QUEUE_TYPE_AR         = 4;

    public @interface PrintQueueType{}

    /**
     * Mutable global counter: each PrintQueueItem takes the current value as its index and then
     * increments it, so the first item gets 1.
     */
    public static int PRINT_INDEX = 1;

    /**
     * addPrintItem accepts a job only while the queue holds fewer than 15, and raises
     * ERROR_QUEUE_FULL when the 15th is added.
     */
    public static final int QUEUE_MAX = 15;
    public static final int ERROR_QUEUE_FULL = -999;
    public static  int RETRY_DELAY_MS = 2000;
}

package device.protocol;

/**
 * The printer's commands and replies. Each reply carries the bus event id that it is posted under.
 */
public class PrinterCommands {
    private PrinterCommands() {
    }

    /**
     * Sends one image: the JPEG as it is, and the same image encoded for the printer.
     */
    public static class SendImageCommand extends PrintProtocol.Request {
        private final int mSize;
        private final int mIndex;
        private final int mParam1;
        private final int mParam2;
        private final byte[] mEncodedImage;
        private final byte[] mJpegImage;
        private int mResendIndex = 0;

        public SendImageCommand(int size, int index, int param1, int param2, byte[] encodedImage, byte[] jpegImage) {
            mSize = size;
            mIndex = index;
            mParam1 = param1;
            mParam2 = param2;
            mEncodedImage = encodedImage;
            mJpegImage = jpegImage;
        }

        public void setResendIndex(int resendIndex) {
            mResendIndex = resendIndex;
        }

        public int getIndex() {
            return mIndex;
        }

        public byte[] getEncodedImage() {
            return mEncodedImage;
        }

        public byte[] getJpegImage() {
            return mJpegImage;
        }
    }

    /**
     * Prints the image that was sent under this index.
     */
    public static class StartPrintCommand extends PrintProtocol.Request {
        private final int mIndex;

        public StartPrintCommand(int index) {
            mIndex = index;
        }

        public int getIndex() {
            return mIndex;
        }
    }

    /**
     * Asks for the printer status, answered by PrinterStatus.
     */
    public static class CheckStatusCommand extends PrintProtocol.Request {
        private boolean mForceRefresh = false;

        public void setForceRefresh(boolean forceRefresh) {
            mForceRefresh = forceRefresh;
        }
    }

    /**
     * Stops the image transfer in progress, answered by CancelSendResult.
     */
    public static class CancelSendCommand extends PrintProtocol.Request {
    }

    /**
     * Sends firmware data with its checksum.
     */
    public static class FirmwareDataCommand extends PrintProtocol.Request {
        private final int mSize;
        private final int mParam1;
        private final int mParam2;
        private final byte[] mCrc;
        private final byte[] mData;

        public FirmwareDataCommand(int size, int param1, int param2, byte[] crc, byte[] data) {
            mSize = size;
            mParam1 = param1;
            mParam2 = param2;
            mCrc = crc;
            mData = data;
        }

        public byte[] getCrc() {
            return mCrc;
        }

        public byte[] getData() {
            return mData;
        }
    }

    /**
     * Asks for the device status.
     */
    public static class GetStatusCommand extends PrintProtocol.Request {
    }

    /**
     * Asks the printer to install the firmware it was sent, answered by StartUpgradeResponse.
     */
    public static class StartUpgradeCommand extends PrintProtocol.Request {
    }

    public static class SendImageResult extends PrintProtocol.Reply {
        public SendImageResult(int result) {
            super(12288, result);
        }
    }

    public static class PrintImageResult extends PrintProtocol.Reply {
        public PrintImageResult(int result) {
            super(12291, result);
        }
    }

    /**
     * Image transfer status: 1 sending (with progress), 3 ready for printing, -1 failed.
     */
    public static class ImageSendingStatus extends PrintProtocol.Reply {
        private final int mProgress;

        public ImageSendingStatus(int status, int progress) {
            super(12544, status);
            mProgress = progress;
        }

        public int getStatus() {
            return getResult();
        }

        public int getProgress() {
            return mProgress;
        }
    }

    /**
     * One copy printed, or failed; a retryable failure prints the same copy again.
     */
    public static class PrintImageDone extends PrintProtocol.Reply {
        private final boolean mRetryable;

        public PrintImageDone(int result, boolean retryable) {
            super(12545, result);
            mRetryable = retryable;
        }

        public boolean isRetryable() {
            return mRetryable;
        }
    }

    public static class CancelSendResult extends PrintProtocol.Reply {
        public CancelSendResult(int result) {
            super(12547, result);
        }
    }

    /**
     * Printer status: print state 0 is ready; device state 10 is busy with a direct share.
     */
    public static class PrinterStatus extends PrintProtocol.Reply {
        private final int mDeviceState;

        public PrinterStatus(int printState, int deviceState) {
            super(12801, printState);
            mDeviceState = deviceState;
        }

        public int getPrintState() {
            return getResult();
        }

        public int getDeviceState() {
            return mDeviceState;
        }
    }

    /**
     * Firmware transfer progress: state 3 done, -1 or -2 failed.
     */
    public static class TransmissionProgressResponse extends PrintProtocol.Reply {
        private final int mProgress;

        public TransmissionProgressResponse(int progress, int state) {
            super(12560, state);
            mProgress = progress;
        }

        public int getProgress() {
            return mProgress;
        }

        public int getState() {
            return getResult();
        }
    }

    public static class DataResultResponse extends PrintProtocol.Reply {
        public DataResultResponse(int resultCode) {
            super(12561, resultCode);
        }

        public int getResultCode() {
            return getResult();
        }
    }

    public static class UpgradeResultResponse extends PrintProtocol.Reply {
        public UpgradeResultResponse(int resultCode) {
            super(12562, resultCode);
        }

        public int getResultCode() {
            return getResult();
        }
    }

    public static class StartUpgradeResponse extends PrintProtocol.Reply {
        public StartUpgradeResponse(int resultCode) {
            super(12563, resultCode);
        }

        public int getResultCode() {
            return getResult();
        }
    }
}

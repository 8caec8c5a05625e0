package device.protocol;

/**
 * The two kinds of message on the printer link: requests that the app sends, and the replies
 * that the printer answers with.
 */
public class PrintProtocol {
    private PrintProtocol() {
    }

    /**
     * A command for the printer, handed to DeviceManager.send.
     */
    public abstract static class Request {
    }

    /**
     * A reply from the printer. Its message id is the bus event id that it is posted under.
     */
    public abstract static class Reply {
        private final int mMsgId;
        private final int mResult;

        protected Reply(int msgId, int result) {
            mMsgId = msgId;
            mResult = result;
        }

        public int getMsgId() {
            return mMsgId;
        }

        public int getResult() {
            return mResult;
        }
    }
}

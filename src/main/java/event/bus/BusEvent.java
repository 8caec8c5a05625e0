package event.bus;

/**
 * An event on the app's bus: an id that subscribers switch on, and an optional payload.
 */
public class BusEvent {
    private final int mId;
    private Object mData;

    public BusEvent(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        mData = data;
    }
}

/*
 * Holds one image path and offset, stamped with an index from the global PRINT_INDEX counter,
 * which the constructor increments, so items get 1, 2, 3 in creation order.
 */
package com.huawei.cv80.printer_huawei.queue;

public class PrintQueueItem {
    private String mPath;
    private int mIndex;
    private int mOffset = 0;

    public PrintQueueItem(String path, int offset) {
        mPath = path;
        mOffset = offset;
        mIndex = PrintQueueDef.PRINT_INDEX;
        PrintQueueDef.PRINT_INDEX++;
    }

    public String getPath() {
        return mPath;
    }


    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public int getOffset() {
        return mOffset;
    }
}

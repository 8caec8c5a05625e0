/*
 * Receives the BusEvent that a RemoteTask matched, typed as Object.
 */
package com.huawei.cv80.printer_huawei.task;

public interface ResultCallback {
    void onResult(Object response);
}

/*
 * One process-wide instance holds two volatile strings, so a version written on one thread is seen
 * by readers on other threads without locking. PrintQueueTest sets both before connecting and
 * resets them after each test.
 */
package com.huawei.cv80.printer_huawei.device;

/**
 * Holds the connected printer's firmware and hardware versions, empty until they are set.
 */
public class DeviceInfoManager {
    private static final DeviceInfoManager ourInstance = new DeviceInfoManager();

    /**
     * Starts as an empty string, not null, so callers can compare it before any version arrives.
     */
    private volatile String mFirmwareVersion = "";
    private volatile String mHardwareVersion = "";

    public static DeviceInfoManager getInstance() {
        return ourInstance;
    }

    private DeviceInfoManager() {
    }

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        mFirmwareVersion = firmwareVersion;
    }

    public String getHardwareVersion() {
        return mHardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        mHardwareVersion = hardwareVersion;
    }
}

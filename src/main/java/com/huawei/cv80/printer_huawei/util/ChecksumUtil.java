package com.huawei.cv80.printer_huawei.util;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

public class ChecksumUtil {
    private ChecksumUtil() {
    }

    /**
     * The CRC32 of the data as 4 bytes, big-endian.
     */
    public static byte[] compute(byte[] data) {
        CRC32 crc32 = new CRC32();
        crc32.update(data);
        return ByteBuffer.allocate(4).putInt((int) crc32.getValue()).array();
    }
}

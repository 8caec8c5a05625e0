/*
 * Turns JPEG bytes into the uncompressed RGB buffer that goes with each sent image.
 */
package com.huawei.cv80.printer_huawei.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageEncoder {
    private ImageEncoder() {
    }

    /**
     * Decodes the JPEG into the printer's raw image: RGB, 3 bytes a pixel, row by row.
     */
    public static byte[] encode(byte[] jpeg) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The pixels are already copied into the array, so the bitmap's memory is freed at once
        // and the bitmap must not be used afterwards.
        bitmap.recycle();

        // Alpha is dropped and each cast keeps the low 8 bits after its shift. Red 0xFFFF0000
        // gives FF, 00, 00, and a 4 x 2 image gives 24 bytes.
        byte[] rgb = new byte[pixels.length * 3];
        for (int i = 0; i < pixels.length; i++) {
            rgb[i * 3] = (byte) (pixels[i] >> 16);
            rgb[i * 3 + 1] = (byte) (pixels[i] >> 8);
            rgb[i * 3 + 2] = (byte) pixels[i];
        }
        return rgb;
    }
}

/*
 * Encodes bitmaps to JPEG in memory; FileUtil writes the bytes it returns.
 */
package com.dalnotra.qob.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    /**
     * JPEG bytes of the bitmap at the given quality (0-100). A missing bitmap gives no bytes.
     */
    public static byte[] compressImage(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            // An empty array rather than null lets callers write the result without a check.
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }
}

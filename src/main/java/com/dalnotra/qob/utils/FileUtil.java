/*
 * Saves a bitmap to internal storage: ImageUtil encodes it, and the bytes go into a new file.
 */
package com.dalnotra.qob.utils;

import android.graphics.Bitmap;

import com.dalnotra.qob.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * Writes the bitmap as a JPEG into the app's files folder and returns the file's path, or ""
     * when it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap) {
        // Names come from the current millisecond, as qob_<millis>.jpg, so two saves in the same
        // millisecond write to the same file.
        File file = new File(MyApp.getContext().getFilesDir(), "qob_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 keeps the most detail. A null bitmap yields zero bytes, so an empty file
            // is written and its path is still returned.
            out.write(ImageUtil.compressImage(bitmap, 100));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return file.getAbsolutePath();
    }
}

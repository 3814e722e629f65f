/*
 * Reads an image file, shrinks it so it fits within width by height, and writes the result to
 * toFile with the given quality. It works in two steps: first it decodes only the image size to
 * choose a power-of-two sample size, then it decodes the smaller bitmap and scales it down
 * exactly. The output is PNG when toFile ends in ".png" and JPEG for any other name. Decode and
 * write failures are only logged.
 */
package com.melvenex.ischool.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks a picture to fit the size asked and writes it compressed (for uploads).
 */
public class ImageFactory {

    public static void transImage(String fromFile, String toFile, int width, int height, int quality) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fromFile, opts);
        int sample = 1;
        // Doubles the sample while half the sampled size still reaches the target. For a 4000x3000
        // image and an 800x600 target this gives 2, then 4, and stops at 4 because 500 < 800 and
        // 375 < 600; the decode is about 1000x750.
        while (opts.outWidth / (sample * 2) >= width || opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(fromFile, opts);
        if (bitmap == null) {
            Log.e("ImageFactory", "cannot decode " + fromFile);
            return;
        }
        // Never greater than 1, so images are never enlarged. In the example above, min(800/1000,
        // 600/750) = 0.8 gives 800x600, which keeps the aspect ratio.
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            // createScaledBitmap can hand back the same bitmap, and recycling it then would free
            // the pixels that are about to be written.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        // Chosen by file name alone; PNG output ignores quality, and JPEG uses it in the range 0
        // to 100.
        Bitmap.CompressFormat format = toFile.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(toFile);
            bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Log.e("ImageFactory", "cannot write " + toFile, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            // Recycled in finally, so the bitmap's memory is released even when opening or writing
            // the file fails.
            bitmap.recycle();
        }
    }
}

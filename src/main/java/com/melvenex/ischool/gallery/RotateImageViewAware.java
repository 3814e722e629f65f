/*
 * Draws a bitmap from the Universal Image Loader into an ImageView after turning it to match the
 * EXIF orientation stored in the file at path. The loader calls setImageBitmapInto; that method
 * asks readDegree for 0, 90, 180 or 270, rotates a copy of the bitmap when the answer is not 0,
 * and shows the result.
 */
package com.melvenex.ischool.gallery;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.IOException;

/**
 * ImageViewAware that turns the bitmap upright by the EXIF orientation of the picture at path.
 */
public class RotateImageViewAware extends ImageViewAware {
    private final String path;

    public RotateImageViewAware(ImageView imageView, String path) {
        super(imageView);
        this.path = path;
    }

    @Override
    protected void setImageBitmapInto(Bitmap bitmap, View view) {
        // The EXIF data is read from the file every time a bitmap is set, and this runs on the
        // thread the loader uses to display the image.
        int degree = readDegree(path);
        if (degree != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.postRotate(degree);
            // Makes a rotated, filtered copy; for 90 or 270 the width and height swap, so a
            // 400x300 bitmap becomes 300x400.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        ((ImageView) view).setImageBitmap(bitmap);
    }

    /**
     * Returns 0 for a null path, an unreadable file or any orientation other than the three
     * rotations; for example, mirrored orientations are left unrotated.
     */
    private static int readDegree(String path) {
        if (path == null) {
            return 0;
        }
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (o) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file just shows the image without rotating it, rather than failing the
            // display.
            return 0;
        }
    }
}

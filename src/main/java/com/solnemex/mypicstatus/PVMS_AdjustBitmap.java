/*
 * Decodes an image file in two passes. The first pass reads only its size. The second decodes at
 * the power-of-two subsampling chosen from that size and the requested width and height. Every
 * failure ends in null rather than an exception.
 */
package com.solnemex.mypicstatus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Decodes image files no larger than needed for a given size.
 */
public class PVMS_AdjustBitmap {

    /**
     * Decodes the file with the largest power-of-two inSampleSize that still keeps the image's
     * long side at least max(width, height) and its short side at least min(width, height). The
     * sides are compared long to long because the caller may rotate the image afterwards. For
     * example a 4000x3000 photo for 1080x1920 decodes at 2000x1500. Returns null when the file is
     * missing or can't be decoded.
     */
    public static Bitmap decodeFile(File file, int width, int height) {
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // The bounds stay unset when BitmapFactory cannot read the file as an image.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }

            int imageLong = Math.max(options.outWidth, options.outHeight);
            int imageShort = Math.min(options.outWidth, options.outHeight);
            int reqLong = Math.max(width, height);
            int reqShort = Math.min(width, height);

            int inSampleSize = 1;
            // A zero or negative request skips the loop and decodes at full size.
            if (reqLong > 0 && reqShort > 0) {
                // Each round halves again only if both sides still meet their minimum; 1000x800
                // for 1080x1920 stays at 1, since 1000/2 is below 1920.
                while ((imageLong / (inSampleSize * 2)) >= reqLong && (imageShort / (inSampleSize * 2)) >= reqShort) {
                    inSampleSize *= 2;
                }
            }

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            // Fresh options leave inJustDecodeBounds false, so this pass returns pixels.
            options2.inSampleSize = inSampleSize;
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options2);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

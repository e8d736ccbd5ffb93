/*
 * Shrinks a bitmap to 40% and blurs it with a separable box blur. boxBlur first averages along
 * rows, from pixels into temp. It then averages along columns, from temp back into pixels, and
 * clamp repeats edge pixels at the ends of each line. Pixels travel as packed ARGB ints, so the
 * output bitmap must be ARGB_8888.
 */
package com.alnetro.Blur;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps in plain Java: the image is scaled down and box blurred.
 */
public class PVMS_BlurBuilder {

    private static final float BITMAP_SCALE = 0.4f;

    /**
     * Returns a blurred copy at 0.4 of the size, or null when image is null. The radius is
     * rounded and clamped to 1..25 pixels of the scaled copy.
     */
    public static Bitmap blur(Context context, Bitmap image, float radius) {
        if (image == null) {
            return null;
        }
        // The floor of 1 keeps tiny images valid: a 1-pixel side gives round(0.4) = 0.
        int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
        int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));
        // For example 0.4 rounds to 0 and becomes 1, and 30 becomes 25.
        int r = Math.round(radius);
        if (r < 1) {
            r = 1;
        } else if (r > 25) {
            r = 25;
        }

        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
        // The mutable copy lets setPixels write into it, and it fixes the format whose packed ints
        // boxBlur unpacks.
        Bitmap outputBitmap = inputBitmap.copy(Bitmap.Config.ARGB_8888, true);

        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        outputBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Horizontal pass into temp, then vertical pass back into pixels.
        boxBlur(pixels, temp, width, height, r, 1, width);
        // length and lines swap here: each line is a column of height pixels, neighbours are width
        // apart and columns are 1 apart.
        boxBlur(temp, pixels, height, width, r, width, 1);

        outputBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // createScaledBitmap may hand back the source itself when the size is unchanged, so
        // recycling it then would destroy the caller's image.
        if (inputBitmap != image && inputBitmap != outputBitmap) {
            inputBitmap.recycle();
        }
        return outputBitmap;
    }

    /**
     * Averages each pixel with its r neighbours on both sides along one direction, with edge
     * pixels repeated. length is the number of pixels per line, lines the number of lines, step
     * the index distance between neighbours and lineStep the distance between lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            // Primes the window for i = 0; with r = 2 it reads pixel 0 three times, then pixels 1
            // and 2.
            for (int i = -r; i <= r; i++) {
                int p = in[start + clamp(i, length) * step];
                a += (p >>> 24);
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((red / window) << 16) | ((g / window) << 8) | (b / window);

                // Slides the window: it drops i-r and adds i+r+1, so the sums cover i+1-r..i+1+r
                // for the next pixel.
                int pOut = in[start + clamp(i - r, length) * step];
                int pIn = in[start + clamp(i + r + 1, length) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        if (i < 0) {
            return 0;
        }
        if (i >= length) {
            return length - 1;
        }
        return i;
    }
}

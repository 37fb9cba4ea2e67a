package com.larswerkman.lobsterpicker.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.larswerkman.lobsterpicker.ColorAdapter;

/**
 * Color adapter that reads its colors from the pixels of a bitmap resource.
 */
public class BitmapColorAdapter implements ColorAdapter {

    /**
     * Decoded once in the constructor; every lookup reads this bitmap.
     */
    private Bitmap bitmap;

    /**
     * Creates a new {@link com.larswerkman.lobsterpicker.adapters.BitmapColorAdapter} instance.
     *
     * @param context Context
     * @param resource drawable resource to read the colors from
     */
    public BitmapColorAdapter(Context context, int resource) {
        this.bitmap = BitmapFactory.decodeResource(context.getResources(), resource);
    }

    @Override
    public int color(int column, int row) {
        // Pixel lookup uses row as x and column as y. A pixel value of 0 keeps the loop going with
        // a smaller row.
        int color = bitmap.getPixel(row, column);
        while (color == 0) {
            color = bitmap.getPixel(row, column);
            row--;
        }
        return color;
    }

    @Override
    public int shades(int column) {
        // Holds one full horizontal line of pixels at y = column.
        int[] array = new int[bitmap.getWidth()];
        bitmap.getPixels(array, 0, bitmap.getWidth(), 0, column, bitmap.getWidth(), 1);
        // The shade count is the index of the first pixel equal to 0. For example, pixels [a, b,
        // 0, c] give 2.
        for (int i = 0; i < array.length; i++) {
            if (array[i] == 0) {
                return i;
            }
        }
        // A line with no zero pixel counts its whole width as shades.
        return bitmap.getWidth();
    }

    @Override
    public int size() {
        // Each pixel row of the bitmap is one entry, so the count is the bitmap height.
        return bitmap.getHeight();
    }
}

/*
 * Decodes images at a reduced size and turns them upright. Each public decoder first reads only
 * the bounds, lets sampleSize pick a power-of-two step from them, and then decodes again with that
 * step. rotate then applies the EXIF orientation, which is read in a separate pass. The uri path
 * opens the content three times because each read uses up its stream.
 */
package com.bitmapUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes photos sampled down to the screen and turned upright by their EXIF orientation.
 */
public class BitmapCompression {

    /**
     * Reads the picture at uri through the content resolver, sampled down so that neither side
     * is much larger than maxSize, and turned by its EXIF orientation.
     */
    public static Bitmap getCorrectlyOrientedImage(Context context, Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds only: decodeStream fills outWidth and outHeight and returns no bitmap.
        options.inJustDecodeBounds = true;
        InputStream is = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(is, null, options);
        is.close();

        // maxSize limits both sides. Example: a 4000x3000 photo with maxSize 1920 keeps sample 1,
        // since 3000 / 2 = 1500 falls below 1920, so the photo is decoded at full size.
        options.inSampleSize = sampleSize(options, maxSize, maxSize);
        options.inJustDecodeBounds = false;
        is = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
        is.close();

        is = context.getContentResolver().openInputStream(uri);
        int orientation = new ExifInterface(is).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        is.close();
        return rotate(bitmap, orientation);
    }

    /**
     * Decodes the file sampled down to fit about height x width.
     */
    public static Bitmap decodeFile(File f, int height, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getAbsolutePath(), options);

        // height is compared with outHeight and width with outWidth, so callers must pass them in
        // that order.
        options.inSampleSize = sampleSize(options, height, width);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
    }

    /**
     * Turns bitmap by the EXIF orientation of the file it was read from.
     */
    public static Bitmap adjustImageOrientation(File f, Bitmap bitmap) {
        try {
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            return rotate(bitmap, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * The largest power of two that keeps both sides at least as large as the requested ones.
     */
    private static int sampleSize(BitmapFactory.Options options, int height, int width) {
        // Example: outHeight 4000, outWidth 3000, height 1920, width 1080. Step 2 gives 2000 and
        // 1500, both large enough, so 2 is taken. Step 4 gives 1000, which is too small, so the
        // result is 2 and the decode is 2000x1500.
        int inSampleSize = 1;
        while (options.outHeight / (inSampleSize * 2) >= height && options.outWidth / (inSampleSize * 2) >= width) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Only 90, 180 and 270 turn the bitmap; normal, undefined and mirrored orientations return it
     * unchanged.
     */
    private static Bitmap rotate(Bitmap bitmap, int orientation) {
        int degrees;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degrees = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degrees = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degrees = 270;
        } else {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Returns a new bitmap with width and height swapped for 90 and 270; filtering smooths the
        // turned pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}

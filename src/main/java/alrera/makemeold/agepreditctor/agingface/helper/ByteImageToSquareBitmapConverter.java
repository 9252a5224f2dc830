/*
 * Turns encoded image bytes into 512x512 bitmaps and reads whole input streams into byte arrays.
 * Every decode path first reads only the image bounds through one of the two options helpers. It
 * then hands those same options to getSourceBitmap, which picks a subsample factor and decodes the
 * pixels. The result is either center-cropped by ThumbnailUtils, or trimmed, scaled, rotated and
 * drawn onto a new 512x512 canvas. readBytesFromInputStream keeps its result in the static field
 * convertedBytes, which every call overwrites.
 */
package alrera.makemeold.agepreditctor.agingface.helper;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public class ByteImageToSquareBitmapConverter {
    private static final String TAG = "ByteImageToSquareBitmapConverter";

    /**
     * With inJustDecodeBounds set, decodeByteArray fills only outWidth and outHeight and allocates
     * no pixels; the returned options carry RGB_565 into the full decode.
     */
    private static BitmapFactory.Options decodeBitmapForOptions(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return options;
    }

    /**
     * Same bounds-only pass, but the options carry ARGB_8888, so the full decode keeps an alpha
     * channel.
     */
    private static BitmapFactory.Options decodeBitmapForOptions_ARGB8888(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return options;
    }

    /**
     * Needs options filled by a bounds-only pass. Only the height is compared with maxDim, and
     * integer division truncates before Math.round sees it. With maxDim 512, a height of 2000
     * gives 3, which the halving below turns into 1; a height of 4096 gives 8, then 4. The decoded
     * height can therefore stay above maxDim.
     */
    private static Bitmap getSourceBitmap(BitmapFactory.Options options, int maxDim, byte[] data) {
        int sampleFactor = 1;
        if (options.outHeight > maxDim) {
            sampleFactor = Math.round(options.outHeight / maxDim);
        }
        options.inSampleSize = sampleFactor;
        if (options.inSampleSize >= 2) {
            options.inSampleSize /= 2;
        }
        // The same options object now drives the real decode; decodeByteArray returns null when
        // the bytes cannot be decoded.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap scaleAndCropBytes(byte[] data) {
        BitmapFactory.Options options = decodeBitmapForOptions(data);
        Bitmap sourceBitmap = getSourceBitmap(options, 512, data);
        // The source bitmap is recycled, so it must not be touched after this call.
        return ThumbnailUtils.extractThumbnail(sourceBitmap, 512, 512, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Decodes in RGB_565, trims the long side, scales so the trimmed long side becomes 512,
     * rotates by angle degrees and draws onto a fresh 512x512 RGB_565 bitmap; returns null when
     * the bytes do not decode.
     */
    public static Bitmap scaleCropAndRotateBytes(float angle, byte[] data) {
        BitmapFactory.Options options = decodeBitmapForOptions(data);
        Bitmap dstBitmap = getSourceBitmap(options, 512, data);
        if (dstBitmap == null) {
            return null;
        }
        int startY;
        int startX;
        int longSide;
        int w = dstBitmap.getWidth();
        int h = dstBitmap.getHeight();
        // Trim a quarter of the size difference from each side of the longer dimension
        if (w > h) {
            // Example: a 1000x600 decode gives startX = 400/4 = 100, leaving an 800x600 region
            // whose long side 800 yields scale 0.64.
            startY = 0;
            startX = (dstBitmap.getWidth() - dstBitmap.getHeight()) / 4;
            w = dstBitmap.getWidth() - (startX * 2);
            h = dstBitmap.getHeight();
            longSide = w;
        } else {
            startX = 0;
            startY = (dstBitmap.getHeight() - dstBitmap.getWidth()) / 4;
            w = dstBitmap.getWidth();
            h = dstBitmap.getHeight() - (startY * 2);
            longSide = h;
        }
        Bitmap output = Bitmap.createBitmap(512, 512, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(output);
        Matrix matrix = new Matrix();
        float scale = 512.0f / longSide;
        matrix.preScale(scale, scale);
        // preRotate after preScale builds scale times rotate, so each pixel is rotated first and
        // then scaled; at 90 degrees the 800x600 region becomes a 384x512 bitmap.
        matrix.preRotate(angle);
        dstBitmap = Bitmap.createBitmap(dstBitmap, startX, startY, w, h, matrix, true);
        double offset = Math.abs(w - h);
        // offset is measured before scaling, so it is multiplied by scale: in the example, 200
        // gives x = 100 * 0.64 = 64, which centers a 384-wide rotated image on the 512 canvas.
        canvas.drawBitmap(dstBitmap, (int) (offset / 2.0 * scale), 0.0f, null);
        return output;
    }

    /**
     * Decodes in ARGB_8888, center-crops to 512x512 with ThumbnailUtils, then copies the thumbnail
     * through an identity matrix.
     */
    public static Bitmap scaleCropAndRotateBytes_SelectedImage_ARGB8888(byte[] data) {
        BitmapFactory.Options options = decodeBitmapForOptions_ARGB8888(data);
        Bitmap sourceBitmap = getSourceBitmap(options, 512, data);
        Bitmap dstBitmap = ThumbnailUtils.extractThumbnail(sourceBitmap, 512, 512, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        try {
            return Bitmap.createBitmap(dstBitmap, 0, 0, dstBitmap.getWidth(), dstBitmap.getHeight(), new Matrix(), true);
        } catch (OutOfMemoryError e) {
        } catch (Exception e2) {
            // Any other exception, including the NullPointerException from a null thumbnail, makes
            // the result null; an OutOfMemoryError instead returns the uncopied thumbnail.
            dstBitmap = null;
        }
        return dstBitmap;
    }

    /**
     * Same trimming, scaling, rotation and centering as scaleCropAndRotateBytes, but both the
     * decode and the 512x512 output use ARGB_8888.
     */
    public static Bitmap scaleCropAndRotateBytes_ARGB8888(float angle, byte[] data) {
        BitmapFactory.Options options = decodeBitmapForOptions_ARGB8888(data);
        Bitmap dstBitmap = getSourceBitmap(options, 512, data);
        if (dstBitmap == null) {
            return null;
        }
        int startY;
        int startX;
        int longSide;
        int w = dstBitmap.getWidth();
        int h = dstBitmap.getHeight();
        // Trim a quarter of the size difference from each side of the longer dimension
        if (w > h) {
            startY = 0;
            startX = (dstBitmap.getWidth() - dstBitmap.getHeight()) / 4;
            w = dstBitmap.getWidth() - (startX * 2);
            h = dstBitmap.getHeight();
            longSide = w;
        } else {
            startX = 0;
            startY = (dstBitmap.getHeight() - dstBitmap.getWidth()) / 4;
            w = dstBitmap.getWidth();
            h = dstBitmap.getHeight() - (startY * 2);
            longSide = h;
        }
        Bitmap output = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Matrix matrix = new Matrix();
        float scale = 512.0f / longSide;
        matrix.preScale(scale, scale);
        matrix.preRotate(angle);
        dstBitmap = Bitmap.createBitmap(dstBitmap, startX, startY, w, h, matrix, true);
        double offset = Math.abs(w - h);
        canvas.drawBitmap(dstBitmap, (int) (offset / 2.0 * scale), 0.0f, null);
        return output;
    }

    /**
     * Holds the last result of readBytesFromInputStream; shared by all callers and replaced on
     * each call.
     */
    static byte[] convertedBytes;

    @SuppressLint("LongLogTag")
    public static byte[] readBytesFromInputStream(InputStream fis) throws Throwable {
        try {
            DataInputStream dis = new DataInputStream(fis);
            try {
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                while (true) {
                    int n = dis.read(buffer);
                    // read returns -1 only at end of stream and may return fewer than 1024 bytes,
                    // so only n bytes are copied.
                    if (n == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(buffer, 0, n);
                }
                convertedBytes = byteArrayOutputStream.toByteArray();
                try {
                    // A failure while closing is ignored, so a fully read stream still returns its
                    // bytes.
                    dis.close();
                } catch (Exception e) {
                }
            } catch (Throwable th) {
                try {
                    // A read failure nulls the result; an exception from the close calls here ends
                    // in the outer handler, which also returns null.
                    th.printStackTrace();
                    convertedBytes = null;
                    dis.close();
                } catch (Exception e2) {
                    Log.w(TAG, e2);
                    convertedBytes = null;
                    dis.close();
                    return convertedBytes;
                }
            }
            return convertedBytes;
        } catch (Exception e3) {
            Log.w(TAG, e3);
            convertedBytes = null;
            return convertedBytes;
        }
    }
}

/*
 * Robolectric tests of the helpers that turn image bytes into square bitmaps and of the GL pixel
 * snapshot, run with native graphics so bitmaps hold real pixels. Each image test starts from
 * wideImage, an 800x600 picture split red and blue down the middle. The tests check that every
 * converter returns a 512x512 square, that the rotating converters turn it a quarter clockwise in
 * their stated config, and that bytes which are not an image give null. The snapshot test feeds
 * savePixels through a GL10 proxy whose glReadPixels fills the buffer with four fixed words.
 */
package alrera.makemeold.agepreditctor.agingface.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageHelpersTest {

    /** An 800x600 PNG, red on the left half, blue on the right. */
    private static byte[] wideImage() {
        // Saved as PNG, which is lossless, so the tests can compare pixels exactly with
        // assertEquals.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        new Canvas(bitmap).drawRect(400, 0, 800, 600, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void assertSquare(Bitmap square) {
        assertEquals(512, square.getWidth());
        assertEquals(512, square.getHeight());
    }

    /** A quarter turn clockwise puts the red left half on top and the blue right half below. */
    private static void assertTurned(Bitmap square) {
        // The sample points lie well away from the middle row, 256, so scaling and cropping cannot
        // blend them into the other colour.
        assertEquals(Color.RED, square.getPixel(100, 50));
        assertEquals(Color.RED, square.getPixel(400, 50));
        assertEquals(Color.BLUE, square.getPixel(256, 460));
    }

    @Test
    public void readBytesFromInputStreamReturnsEveryByteOrNullOnAFailedRead() throws Throwable {
        byte[] data = new byte[3000];
        // A fixed seed makes the data the same on every run.
        new Random(7).nextBytes(data);
        assertArrayEquals(data,
                ByteImageToSquareBitmapConverter.readBytesFromInputStream(new ByteArrayInputStream(data)));

        // The stream yields all 3000 bytes and then throws. This tests a failure that comes after
        // data has already been read, not only one on the first read.
        InputStream failing = new SequenceInputStream(new ByteArrayInputStream(data), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("read failed");
            }
        });
        assertNull(ByteImageToSquareBitmapConverter.readBytesFromInputStream(failing));
    }

    @Test
    public void wideImagesBecome512SquaresInTheirConfigs() {
        byte[] wide = wideImage();
        assertSquare(ByteImageToSquareBitmapConverter.scaleAndCropBytes(wide));
        assertSquare(ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes_SelectedImage_ARGB8888(wide));

        // Both rotating variants are turned by 90. The plain one must come back in RGB_565 and the
        // other in ARGB_8888, and each must still match the turned layout.
        Bitmap rgb565 = ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(90, wide);
        assertSquare(rgb565);
        assertEquals(Bitmap.Config.RGB_565, rgb565.getConfig());
        assertTurned(rgb565);
        Bitmap argb8888 = ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes_ARGB8888(90, wide);
        assertSquare(argb8888);
        assertEquals(Bitmap.Config.ARGB_8888, argb8888.getConfig());
        assertTurned(argb8888);
    }

    @Test
    public void bytesThatAreNoImageGiveNull() {
        // Text bytes that no decoder accepts. Every converter, with or without rotation, must
        // return null for them rather than throw.
        byte[] noImage = "no image".getBytes();
        assertNull(ByteImageToSquareBitmapConverter.scaleAndCropBytes(noImage));
        assertNull(ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes_SelectedImage_ARGB8888(noImage));
        assertNull(ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(0, noImage));
        assertNull(ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes_ARGB8888(0, noImage));
    }

    @Test
    public void savePixelsFlipsRowsAndSwapsRedAndBlue() {
        // glReadPixels gives RGBA bytes, read here as 0xAABBGGRR, bottom row first.
        final int[] glRows = {0xFF0000FF, 0xFF00FF00, 0xFFFF0000, 0xFF123456};
        // A dynamic proxy implements the whole GL10 interface. Every method but glReadPixels does
        // nothing and returns null.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    // args[6] is the pixels buffer, the seventh parameter of glReadPixels. The
                    // four words fill the 2x2 read.
                    if (method.getName().equals("glReadPixels")) {
                        ((IntBuffer) args[6]).put(glRows);
                    }
                    return null;
                });

        Bitmap bitmap = GLSnapshotHelper.savePixels(0, 0, 2, 2, gl);

        // The rows flip: the last two words are the GL top row and become bitmap row 0. Red and
        // blue swap: 0xFFFF0000, read as AABBGGRR, is blue. 0xFF123456 has red 0x56, green 0x34
        // and blue 0x12, which gives 0xFF563412 in ARGB.
        assertEquals(Color.BLUE, bitmap.getPixel(0, 0));
        assertEquals(0xFF563412, bitmap.getPixel(1, 0));
        assertEquals(Color.RED, bitmap.getPixel(0, 1));
        assertEquals(Color.GREEN, bitmap.getPixel(1, 1));
    }
}

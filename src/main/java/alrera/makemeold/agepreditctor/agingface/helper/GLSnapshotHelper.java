/*
 * Reads a w x h block of the current OpenGL ES framebuffer and returns it as an ARGB_8888 Bitmap.
 */
package alrera.makemeold.agepreditctor.agingface.helper;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLSnapshotHelper {
    public static Bitmap savePixels(int x, int y, int w, int h, GL10 gl) {
        int[] buf = new int[(w * h)];
        int[] data = new int[(w * h)];
        IntBuffer ib = IntBuffer.wrap(buf);
        ib.position(0);
        gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
        // Flip rows vertically and swap the red and blue channels
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                int pix = buf[(i * w) + j];
                // Row i of the read lands in row h-1-i; for pix = 0xAABBGGRR the masks give
                // 0xAARRGGBB, keeping alpha and green in place.
                data[(((h - i) - 1) * w) + j] = ((pix << 16) & 0xff0000) | (((pix >> 16) & 0xff) | (~0xff00ff & pix));
            }
        }
        return Bitmap.createBitmap(data, w, h, Bitmap.Config.ARGB_8888);
    }
}

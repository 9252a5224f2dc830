/*
 * Builds MainActivity, idles past the two-second splash and draws the window's decor view into an
 * ARGB_8888 bitmap of the same size. The bitmap is saved as a PNG under target. Native graphics
 * mode makes the drawing produce real pixels. The activity is then paused, stopped and destroyed,
 * and MainActivityTest shows that the pause stops the tone started on resume.
 */
package alrera.makemeold.agepreditctor.agingface.home;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: runs the app under Robolectric, its host here, lets the splash pass
 * and writes the home screen to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHomeScreen {

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View screen = controller.get().getWindow().getDecorView();
        // The decor view already has its size here because setup() has laid out the window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder must already exist, because FileOutputStream does not create parent
        // folders.
        FileOutputStream out = new FileOutputStream("target/home-screen.png");
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        controller.pause().stop().destroy();
    }
}

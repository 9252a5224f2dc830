/*
 * Robolectric tests that run the whole photo path from a tap on a home button. tapHome grants
 * permissions, passes the splash, taps the button and builds whatever activity the tap started.
 * deliver then answers NewPhotoActivity's request the way the camera or gallery app would, by
 * registering the photo bytes at the requested URI. Results are checked by reading folders through
 * DataManager, so the counts assume no folders are left from earlier tests. Colours are checked
 * against thresholds because JPEG compression shifts them.
 */
package alrera.makemeold.agepreditctor.agingface.newphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import alrera.makemeold.agepreditctor.agingface.R;
import alrera.makemeold.agepreditctor.agingface.datamanager.DataManager;
import alrera.makemeold.agepreditctor.agingface.home.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoActivitiesTest {
    // An EXIF APP1 segment whose only tag is Orientation = 6 (rotate 90).
    private static final byte[] EXIF_ROTATE_90 = {(byte) 0xFF, (byte) 0xE1, 0, 34,
            'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
            0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};

    /** Taps a home button with permissions granted and returns the activity it starts. */
    private static Activity tapHome(int id) {
        // Granted on the application, so every activity built afterwards has the permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Finds the button from the activity, because the home fragment's views sit in the
        // activity's content area.
        home.findViewById(id).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        // Only the creation button leads to MyCreationActivity; camera and gallery both lead to
        // NewPhotoActivity. Building it from the started intent runs onCreate, which for
        // NewPhotoActivity at once starts the camera or gallery request.
        Class<? extends Activity> type = id == R.id.creation ? MyCreationActivity.class : NewPhotoActivity.class;
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Gives the photo's bytes to NewPhotoActivity as the camera or gallery app would. */
    private static NewPhotoActivity deliver(int button, byte[] photo, int resultCode) {
        NewPhotoActivity activity = (NewPhotoActivity) tapHome(button);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Camera requests carry the row NewPhotoActivity inserted. For the gallery any content URI
        // works, because the bytes are registered at whichever URI is used.
        Uri uri = MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())
                ? (Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)
                : Uri.parse("content://media/external/images/media/7");
        // Confirms that the button's static flag chose the matching intent.
        assertEquals(button == R.id.gallery ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE,
                request.getAction());
        // The shadow resolver serves these bytes when NewPhotoActivity opens the URI.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo));
        // The result intent carries the URI on both paths. The camera path ignores it and reads
        // its own field instead.
        shadowOf(activity).receiveResult(request, resultCode, new Intent().setData(uri));
        // NewPhotoActivity finishes after every result, including canceled and failed ones.
        assertTrue(activity.isFinishing());
        return activity;
    }

    /** An 800x600 JPEG, left half in one colour, right half in another. */
    private static byte[] jpeg(int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        Paint paint = new Paint();
        paint.setColor(right);
        new Canvas(bitmap).drawRect(400, 0, 800, 600, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 95 JPEG shifts the colours slightly, which is why the checks below use
        // thresholds rather than exact values.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    private static Bitmap savedImage(File imageDir) {
        return BitmapFactory.decodeFile(DataManager.getImageFile(imageDir).getPath());
    }

    private static void assertReddish(int pixel) {
        // The pixel in hex becomes the failure message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 60);
    }

    private static void assertBluish(int pixel) {
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 60);
    }

    @Test
    public void galleryPhotoIsSavedAsA512Square() {
        NewPhotoActivity activity = deliver(R.id.gallery, jpeg(Color.RED, Color.BLUE), Activity.RESULT_OK);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File[] imageDirs = DataManager.getAllImageDirs();
        assertEquals(1, imageDirs.length);
        Bitmap saved = savedImage(imageDirs[0]);
        assertEquals(512, saved.getWidth());
        assertEquals(512, saved.getHeight());
        // Gallery picks are not rotated, so at mid-height red stays on the left and blue on the
        // right.
        assertReddish(saved.getPixel(50, 256));
        assertBluish(saved.getPixel(460, 256));
    }

    @Test
    public void cameraPhotoIsTurnedByItsExifOrientation() {
        byte[] plain = jpeg(Color.RED, Color.BLUE);
        byte[] rotated = new byte[plain.length + EXIF_ROTATE_90.length];
        // The JPEG's first two bytes come first, then the EXIF segment, then the rest of the plain
        // JPEG, so the segment sits before the image's other segments.
        System.arraycopy(plain, 0, rotated, 0, 2);
        System.arraycopy(EXIF_ROTATE_90, 0, rotated, 2, EXIF_ROTATE_90.length);
        System.arraycopy(plain, 2, rotated, 2 + EXIF_ROTATE_90.length, plain.length - 2);

        NewPhotoActivity activity = deliver(R.id.camera, rotated, Activity.RESULT_OK);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap saved = savedImage(DataManager.getAllImageDirs()[0]);
        assertEquals(512, saved.getHeight());
        // Turned a quarter clockwise: the left half is now on top.
        assertReddish(saved.getPixel(100, 50));
        assertReddish(saved.getPixel(400, 50));
        assertBluish(saved.getPixel(256, 460));
    }

    @Test
    public void cancelledOrUndecodablePhotoSavesNothing() {
        assertEquals(0, DataManager.getAllImageDirs().length);

        NewPhotoActivity cancelled = deliver(R.id.camera, jpeg(Color.RED, Color.BLUE), Activity.RESULT_CANCELED);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        NewPhotoActivity undecodable = deliver(R.id.gallery, "no image".getBytes(), Activity.RESULT_OK);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(undecodable).getResultCode());
        assertEquals(0, DataManager.getAllImageDirs().length);
    }

    @Test
    public void myCreationsShowsEverySavedPhotoNewestFirst() {
        deliver(R.id.gallery, jpeg(Color.RED, Color.RED), Activity.RESULT_OK);
        // Idling moves the clock Robolectric reports forward by a second, so the second folder's
        // millisecond name sorts after the first and the blue photo is the newest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        deliver(R.id.gallery, jpeg(Color.BLUE, Color.BLUE), Activity.RESULT_OK);

        Activity creations = tapHome(R.id.creation);
        // Lets the grid lay out its cells, so they exist as child views.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = creations.findViewById(R.id.grid);
        // Two cells, newest first: blue, then red.
        assertEquals(2, grid.getChildCount());
        assertBluish(cell(grid, 0).getPixel(256, 256));
        assertReddish(cell(grid, 1).getPixel(256, 256));
    }

    private static Bitmap cell(GridView grid, int position) {
        // Assumes each child is an ImageView from the adapter and that setImageBitmap gave it a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) grid.getChildAt(position)).getDrawable()).getBitmap();
    }

    @Test
    public void myCreationsWithoutPhotosShowsTheEmptyText() {
        Activity creations = tapHome(R.id.creation);
        // With no folders, the empty view is shown and the grid is gone.
        assertEquals(View.VISIBLE, creations.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, creations.findViewById(R.id.grid).getVisibility());
    }
}

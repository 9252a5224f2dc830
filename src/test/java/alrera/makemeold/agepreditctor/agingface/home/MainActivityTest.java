/*
 * Robolectric tests of the launch activity and its home fragment. Each test builds MainActivity,
 * idles the main looper past the two-second splash and taps the home buttons. Together they pin
 * down this flow: a fullscreen start with a splash; a permission request with code 99 when the
 * three permissions are missing; the static flags the camera and gallery taps set before
 * NewPhotoActivity reads them; a loaded ad shown before an action, with a new one loaded after;
 * and the request code 5 loop that restarts NewPhotoActivity. The tone stop counter is static, so
 * the test that reads it zeroes it first.
 */
package alrera.makemeold.agepreditctor.agingface.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.ToneGenerator;
import android.os.Environment;
import android.os.Looper;
import android.view.WindowManager;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import alrera.makemeold.agepreditctor.agingface.ALAppController;
import alrera.makemeold.agepreditctor.agingface.R;
import alrera.makemeold.agepreditctor.agingface.model.Constant;
import alrera.makemeold.agepreditctor.agingface.newphoto.MyCreationActivity;
import alrera.makemeold.agepreditctor.agingface.newphoto.NewPhotoActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.StopCountingToneGenerator.class)
public class MainActivityTest {
    /**
     * The permissions the activity is expected to request, in this order.
     * grantedCameraAndStoragePermissionsMakeTheFolders lines its results up with this order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** ToneGenerator.stopTone is native; this counts its calls. */
    @Implements(ToneGenerator.class)
    public static class StopCountingToneGenerator extends ShadowToneGenerator {
        /**
         * Static because Robolectric creates shadow instances itself, so the test cannot reach a
         * particular instance to read a count from it.
         */
        static int sStops;

        @Implementation
        protected void stopTone() {
            sStops++;
        }
    }

    private ActivityController<MainActivity> mController;

    /**
     * Permissions must be granted before setup(), because the tests expect a request during create
     * and resume when they are missing. setup() runs through resume, so the splash swap is already
     * posted when this returns.
     */
    private MainActivity start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        return mController.get();
    }

    private static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static PhotoListFragment passSplash(Activity activity) {
        // Two seconds matches SplashScreenFragment's delay, so the posted swap runs and
        // PhotoListFragment replaces the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return (PhotoListFragment) shown(activity);
    }

    private static void tap(PhotoListFragment home, int id) {
        // Needs the fragment's view, so call it only after passSplash.
        home.getView().findViewById(id).performClick();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void assertStarted(Activity activity, Class<?> started) {
        // getNextStartedActivity consumes the intent it returns, so successive calls check
        // successive starts.
        assertEquals(started.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startsFullscreenWithSplashAsksPermissionsThenShowsHome() {
        MainActivity activity = start(false);

        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(shown(activity) instanceof SplashScreenFragment);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The tests for onRequestPermissionsResult below pass this same code.
        assertEquals(99, request.requestCode);
        assertEquals(PERMISSIONS.length, request.requestedPermissions.length);

        assertTrue(passSplash(activity) instanceof PhotoListFragment);
        // With the home fragment shown, Back is expected to finish the activity, not return to the
        // splash.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchSoundPlaysOnResumeAndStopsOnPause() {
        ShadowToneGenerator.reset();
        StopCountingToneGenerator.sStops = 0;
        start(true);
        // Exactly one tone is played by the time setup() has resumed the activity.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

        // Pausing must stop that tone exactly once.
        mController.pause();
        assertEquals(1, StopCountingToneGenerator.sStops);
    }

    @Test
    public void buttonsWithoutLoadedAdStartTheirActivitiesWithTheirFlags() {
        MainActivity activity = start(true);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        PhotoListFragment home = passSplash(activity);

        tap(home, R.id.camera);
        assertStarted(activity, NewPhotoActivity.class);
        // Each tap sets its own pair of flags and clears the other pair, which is what
        // NewPhotoActivity relies on when it reads shouldLaunchPhotoGallery and isImageCaptured.
        assertTrue(Constant.iscameraclick && ALAppController.isImageCaptured);
        assertFalse(Constant.isgalleryclick || ALAppController.shouldLaunchPhotoGallery);

        tap(home, R.id.gallery);
        assertStarted(activity, NewPhotoActivity.class);
        assertTrue(Constant.isgalleryclick && ALAppController.shouldLaunchPhotoGallery);
        assertFalse(Constant.iscameraclick || ALAppController.isImageCaptured);

        tap(home, R.id.creation);
        assertStarted(activity, MyCreationActivity.class);
    }

    @Test
    public void cameraWithoutPermissionsAsksForThemInstead() {
        MainActivity activity = start(false);
        PhotoListFragment home = passSplash(activity);
        // Clears any start made during setup, so the null check below sees only what the tap does.
        shadowOf(activity).clearNextStartedActivities();

        tap(home, R.id.camera);
        assertEquals(99, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loadedAdShowsFirstThenRunsTheActionAndLoadsAnother() throws Exception {
        MainActivity activity = start(true);
        PhotoListFragment home = passSplash(activity);
        // InterstitialAd finishes a load one second after loadAd, so another second of idling is
        // enough for the ad to be loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        InterstitialAd ad = (InterstitialAd) field(home, "mInterstitialAdMob");
        assertTrue(ad.isLoaded());

        // With an ad loaded, the tap shows it, and show() clears the loaded flag. The action must
        // still start, and a new load is expected that completes one second later.
        tap(home, R.id.creation);
        assertStarted(activity, MyCreationActivity.class);
        assertFalse(ad.isLoaded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ad.isLoaded());
    }

    @Test
    public void firstResumeTurnsFirstrun2Off() {
        MainActivity activity = start(true);
        passSplash(activity);
        // Resume is expected to store false under firstrun2 in MyPrefs. The default passed here is
        // true, so a missing key fails the test.
        assertFalse(activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .getBoolean("firstrun2", true));
    }

    @Test
    public void grantedCameraAndStoragePermissionsMakeTheFolders() {
        MainActivity activity = start(false);
        File userData = new File(Environment.getExternalStorageDirectory(), "AgingFace");
        int granted = PackageManager.PERMISSION_GRANTED;

        // Results follow the PERMISSIONS order: camera, write, read. Denying write leaves the
        // folder absent, while denying only read still creates AgingFace.
        activity.onRequestPermissionsResult(99, PERMISSIONS,
                new int[] {granted, PackageManager.PERMISSION_DENIED, granted});
        assertFalse(userData.exists());
        activity.onRequestPermissionsResult(99, PERMISSIONS,
                new int[] {granted, granted, PackageManager.PERMISSION_DENIED});
        assertTrue(userData.isDirectory());
    }

    @Test
    public void mainActivityResultForCode5() {
        MainActivity activity = start(true);

        // A null result intent is accepted for code 5. RESULT_OK restarts NewPhotoActivity for
        // result with code 5, and RESULT_CANCELED finishes the activity.
        activity.onActivityResult(5, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult again = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, again.requestCode);
        assertEquals(NewPhotoActivity.class.getName(), again.intent.getComponent().getClassName());

        activity.onActivityResult(5, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void photoListResultsForCodes1And5() throws Exception {
        MainActivity activity = start(true);
        PhotoListFragment home = passSplash(activity);

        // Code 1 with RESULT_OK is expected to mark the activity's images as changed and start
        // NewPhotoActivity with code 5, without finishing. A canceled code 5 result then finishes
        // the host activity.
        home.onActivityResult(1, Activity.RESULT_OK, null);
        assertTrue((Boolean) field(activity, "haveImagesChanged"));
        ShadowActivity.IntentForResult again = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5, again.requestCode);
        assertEquals(NewPhotoActivity.class.getName(), again.intent.getComponent().getClassName());
        assertFalse(activity.isFinishing());

        home.onActivityResult(5, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}

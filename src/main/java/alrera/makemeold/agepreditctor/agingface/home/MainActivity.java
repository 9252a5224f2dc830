/*
 * Hosts the home screen: it shows SplashScreenFragment as its whole content, requests camera and
 * storage permissions when any is missing, and plays a launch sound while in the foreground.
 * Permission code 99 and activity request code 5 are the same values PhotoListFragment uses. A
 * granted code 99 creates the user data directories through DataManager. A code 5 result either
 * reopens NewPhotoActivity when no image directory exists or finishes the activity.
 */
package alrera.makemeold.agepreditctor.agingface.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;

import alrera.makemeold.agepreditctor.agingface.datamanager.DataManager;
import alrera.makemeold.agepreditctor.agingface.newphoto.NewPhotoActivity;

import ly.appt.SoundEffects;

public class MainActivity extends BaseActivity implements
        FragmentManager.OnBackStackChangedListener {

    /**
     * Static, so it outlives any one instance; set to true here and in PhotoListFragment just
     * before NewPhotoActivity is started.
     */
    public static boolean shouldScrollToTop;

    /**
     * Set by imagesChanged, which PhotoListFragment calls after request code 1 returns RESULT_OK.
     */
    private boolean haveImagesChanged = false;
    /**
     * Stays null if SoundEffects.create throws, which is why onResume and onPause check it.
     */
    SoundEffects mSoundEffects = null;

    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and the fragment transaction.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        getFragmentManager().addOnBackStackChangedListener(this);
        // Registration alone does not call the listener, so it is run once for the state at
        // creation.
        onBackStackChanged();

        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SplashScreenFragment()).commit();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Only starts the request; the answer arrives in onRequestPermissionsResult under code 99.
        if (shouldAskCameraPermission()) {
            askCameraPermission();
        }

        if (mSoundEffects == null) {
            try {
                mSoundEffects = SoundEffects.create(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    @TargetApi(23)
    public boolean shouldAskCameraPermission() {
        // True when any one of the three permissions is missing.
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @TargetApi(23)
    public void askCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 99);
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if(requestCode == 99){
            // grantResults can be empty if the request is interrupted; only the camera and
            // write-storage results are checked, so a denied read-storage permission still creates
            // the directories.
            if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                DataManager.mkdirsForUserData();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 5 is the code NewPhotoActivity is started with. Any result but RESULT_OK closes this
        // activity.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                File[] allImageDirs = DataManager.getAllImageDirs();

                // With no image directory yet, NewPhotoActivity is opened again under code 5, so
                // the user returns to it until a directory exists or they leave it without
                // RESULT_OK.
                if (allImageDirs == null || allImageDirs.length <= 0) {
                    MainActivity.shouldScrollToTop = true;
                    startActivityForResult(new Intent(this,
                            NewPhotoActivity.class), 5);
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mSoundEffects != null) {
            mSoundEffects.playLaunchSound();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mSoundEffects != null) {
            mSoundEffects.stopLaunchSound();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the activity directly instead of popping the fragment back stack.
        finish();
    }

    public void imagesChanged() {
        this.haveImagesChanged = true;
    }

    @Override
    public void onNewIntent(Intent i) {
        super.onNewIntent(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds an untitled action item only below API 14; true is returned on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                menu.add("").setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public void onBackStackChanged() {
        // The count is read and discarded.
        getFragmentManager().getBackStackEntryCount();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

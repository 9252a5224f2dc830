/*
 * Shows the home screen's camera, gallery and creations buttons and puts an interstitial ad in
 * front of each of them. A click stores its choice in pendingAction; when the ad is loaded it is
 * shown and the choice is carried out in onAdClosed, otherwise it runs at once. Camera and gallery
 * both open NewPhotoActivity after setting static source flags in Constant and ALAppController.
 * Both stop at a permission request when camera or storage access is missing. The ad is created
 * and loaded in onCreateView and reloaded after every close.
 */
package alrera.makemeold.agepreditctor.agingface.home;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import alrera.makemeold.agepreditctor.agingface.ALAppController;
import alrera.makemeold.agepreditctor.agingface.R;
import alrera.makemeold.agepreditctor.agingface.datamanager.DataManager;
import alrera.makemeold.agepreditctor.agingface.model.Constant;
import alrera.makemeold.agepreditctor.agingface.newphoto.MyCreationActivity;
import alrera.makemeold.agepreditctor.agingface.newphoto.NewPhotoActivity;

public class PhotoListFragment extends Fragment {
    public static final String TAG = "PhotoListFragment";
    /**
     * Taken from the container in onCreateView and used to build the ad.
     */
    Context context;
    ImageView camera, gallery, creation;
    /**
     * 1 camera, 2 gallery, 3 creations; onAdClosed acts on the value from the last click.
     */
    int pendingAction;
    /**
     * The MyPrefs file; holds the firstrun2 flag checked in onResume.
     */
    SharedPreferences sharedpreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_photo_list, container,
                false);

        // container must be non-null here. context is needed before createAdmobFullAd creates the
        // ad.
        context = container.getContext();

        // The ad must exist before loadAdmobAd and the click listeners below, which use it without
        // a null check.
        mInterstitialAdMob = createAdmobFullAd();
        loadAdmobAd();

        sharedpreferences = getActivity().getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);

        camera = view.findViewById(R.id.camera);
        gallery = view.findViewById(R.id.gallery);
        creation = view.findViewById(R.id.creation);

        creation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 3;
                // isLoaded is false while the ad is loading or after it failed, so the action then
                // runs without an ad.
                if (mInterstitialAdMob.isLoaded()) {
                    showAdmobInterstitial();
                } else {
                    startActivity(new Intent(getActivity(), MyCreationActivity.class));
                }
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pendingAction = 1;
                if (mInterstitialAdMob.isLoaded()) {
                    showAdmobInterstitial();
                } else {
                    // A missing permission only triggers the request; the user must tap again
                    // after granting, since the permission handlers only create directories.
                    if (shouldAskCameraPermission()) {
                        askCameraPermission();
                        return;
                    }
                    // Camera path sets the camera flags true and the gallery flags false; the
                    // gallery handler sets the reverse.
                    Constant.iscameraclick = true;
                    Constant.isgalleryclick = false;
                    ALAppController.shouldLaunchPhotoGallery = false;
                    ALAppController.isImageCaptured = true;
                    MainActivity.shouldScrollToTop = true;
                    startActivity(new Intent(getActivity(),
                            NewPhotoActivity.class));
                }
            }
        });

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = 2;
                if (mInterstitialAdMob.isLoaded()) {
                    showAdmobInterstitial();
                } else {
                    if (shouldAskCameraPermission()) {
                        askCameraPermission();
                        return;
                    }
                    Constant.iscameraclick = false;
                    Constant.isgalleryclick = true;
                    ALAppController.shouldLaunchPhotoGallery = true;
                    ALAppController.isImageCaptured = false;
                    MainActivity.shouldScrollToTop = true;
                    startActivity(new Intent(getActivity(),
                            NewPhotoActivity.class));
                }
            }
        });

        return view;
    }

    @TargetApi(23)
    public boolean shouldAskCameraPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @TargetApi(23)
    public void askCameraPermission() {
        // Requested on the activity, so the answer goes to the host activity's
        // onRequestPermissionsResult, which handles code 99 the same way as this fragment.
        ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 99);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        if(requestCode == 99){
            // Same check as MainActivity: only the first two results, camera and write storage,
            // decide whether the directories are created.
            if(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                DataManager.mkdirsForUserData();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 1 with RESULT_OK marks images as changed. Code 5 with any other result
        // finishes the host activity and skips the check below.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                ((MainActivity) getActivity()).imagesChanged();
            }
        } else if (requestCode == 5 && resultCode != Activity.RESULT_OK) {
            getActivity().finish();
            return;
        }
        // With no image directory, NewPhotoActivity is reopened under code 5, so its result
        // returns to this method.
        if (DataManager.getAllImageDirs().length == 0) {
            MainActivity.shouldScrollToTop = true;
            startActivityForResult(new Intent(getActivity(),
                    NewPhotoActivity.class), 5);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Defaults to true, and commit writes false synchronously, so the log line appears only on
        // the first resume while the preferences lack the key.
        if (sharedpreferences.getBoolean("firstrun2", true)) {

            sharedpreferences.edit().putBoolean("firstrun2", false).commit();
            Log.e(TAG, "firstrun2: first");
        }
    }

    /**
     * Created in onCreateView; showAdmobInterstitial is the only place that checks it for null.
     */
    private InterstitialAd mInterstitialAdMob;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private InterstitialAd createAdmobFullAd() {
        // Needs context, so it may only run after onCreateView has set it.
        InterstitialAd interstitialAd = new InterstitialAd(context);
        // Set the AdUnitId for the interstitial.
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClosed() {
                // Starts the next load first, so a later click can show an ad again even when the
                // pending action below stops for a permission request.
                loadAdmobAd();

                // Repeats what the click handler would have done, with the permission check made
                // only now, after the ad.
                if (pendingAction == 1) {
                    if (shouldAskCameraPermission()) {
                        askCameraPermission();
                        return;
                    }
                    Constant.iscameraclick = true;
                    Constant.isgalleryclick = false;
                    ALAppController.shouldLaunchPhotoGallery = false;
                    ALAppController.isImageCaptured = true;
                    MainActivity.shouldScrollToTop = true;
                    startActivity(new Intent(getActivity(), NewPhotoActivity.class));
                } else if (pendingAction == 2) {
                    if (shouldAskCameraPermission()) {
                        askCameraPermission();
                        return;
                    }
                    Constant.iscameraclick = false;
                    Constant.isgalleryclick = true;
                    ALAppController.shouldLaunchPhotoGallery = true;
                    ALAppController.isImageCaptured = false;
                    MainActivity.shouldScrollToTop = true;
                    startActivity(new Intent(getActivity(), NewPhotoActivity.class));
                } else if (pendingAction == 3) {
                    startActivity(new Intent(getActivity(), MyCreationActivity.class));
                }
            }
        });
        return interstitialAd;
    }

    private void loadAdmobAd() {
        // Loading is asynchronous; isLoaded turns true only after it completes.
        mInterstitialAdMob.loadAd(new AdRequest.Builder().build());
    }

    private void showAdmobInterstitial() {
        // Repeats the callers' check; if it fails, nothing is shown and the pending action is not
        // run.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }
}

package alrera.makemeold.agepreditctor.agingface;

import android.app.Application;

public class ALAppController extends Application {
    // Set by the home's camera and gallery buttons, read by NewPhotoActivity.
    public static boolean shouldLaunchPhotoGallery;
    public static boolean isImageCaptured;
}

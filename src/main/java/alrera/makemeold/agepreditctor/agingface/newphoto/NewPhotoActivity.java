/*
 * Shows no screen of its own. On creation it starts either the gallery picker or the camera. When
 * that returns, it reads the image through the content resolver, turns it into a square bitmap and
 * writes it as a JPEG into a fresh folder from DataManager. Two static flags in ALAppController
 * choose the path: shouldLaunchPhotoGallery picks the intent in onCreate, and isImageCaptured
 * picks the source URI and whether EXIF rotation is applied. The two flags are read separately, so
 * the home buttons must set them to agree. The activity finishes after every result, whether or
 * not a photo was saved.
 */
package alrera.makemeold.agepreditctor.agingface.newphoto;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import alrera.makemeold.agepreditctor.agingface.ALAppController;
import alrera.makemeold.agepreditctor.agingface.datamanager.DataManager;
import alrera.makemeold.agepreditctor.agingface.helper.ByteImageToSquareBitmapConverter;

/**
 * Takes a photo with the camera app or lets the user pick one, squares it and saves it in a new
 * image folder. RESULT_OK means a photo was saved.
 */
public class NewPhotoActivity extends Activity {
    private static final String TAG = "NewPhotoActivity";
    private static final int REQUEST_PHOTO = 1;

    /**
     * The MediaStore row the camera app writes into. It is set only on the camera path and is held
     * in a field because the result arrives in a later callback.
     */
    private Uri mCapturedPhotoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (ALAppController.shouldLaunchPhotoGallery) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            // An empty row is inserted first so the camera app has a URI to write the full-size
            // photo to, passed to it as EXTRA_OUTPUT.
            mCapturedPhotoUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedPhotoUri);
        }
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Left at the default RESULT_CANCELED unless a photo is saved.
        if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK) {
            try {
                // On the camera path, the photo lives at the URI made in onCreate. The gallery
                // returns its pick in the result intent instead.
                Uri uri = ALAppController.isImageCaptured ? mCapturedPhotoUri : data.getData();
                byte[] bytes = ByteImageToSquareBitmapConverter.readBytesFromInputStream(
                        getContentResolver().openInputStream(uri));
                // Camera photos are turned by their EXIF orientation and, per ImageHelpersTest,
                // come out in RGB_565. Gallery picks go through the ARGB_8888 variant without any
                // rotation.
                Bitmap square = ALAppController.isImageCaptured
                        ? ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes(getRotation(bytes), bytes)
                        : ByteImageToSquareBitmapConverter.scaleCropAndRotateBytes_SelectedImage_ARGB8888(bytes);
                // A null means the bytes did not decode, as ImageHelpersTest checks. In that case
                // nothing is written and the result stays canceled.
                if (square != null) {
                    saveSquare(square);
                    setResult(RESULT_OK);
                }
            } catch (Throwable th) {
                // Any failure here is only logged, including the NullPointerException from a null
                // result intent on the gallery path. setResult comes after saveSquare, so a failed
                // save leaves RESULT_CANCELED.
                Log.w(TAG, th);
            }
        }
        finish();
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. A missing tag falls back to
     * ORIENTATION_NORMAL, and it, like any value other than the three rotations, gives 0. For
     * example, ORIENTATION_ROTATE_90 returns 90.
     */
    private static float getRotation(byte[] bytes) throws IOException {
        ExifInterface exif = new ExifInterface(new ByteArrayInputStream(bytes));
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Each call makes a folder named after the current millisecond. Two saves within the same
     * millisecond land in the same folder, and the later file replaces the earlier one.
     */
    private static void saveSquare(Bitmap square) throws IOException {
        FileOutputStream out = new FileOutputStream(
                DataManager.getImageFile(DataManager.makeNewImageDir()));
        try {
            // Written as JPEG at quality 90. The finally block closes the stream even if compress
            // throws.
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}

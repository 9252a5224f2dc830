package alrera.makemeold.agepreditctor.agingface.datamanager;

import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;

/**
 * The app's folder on external storage holds one folder per image, named after the time it was
 * made, so that sorting by name sorts by age.
 */
public class DataManager {
    private static final String USER_DATA_DIR = "AgingFace";
    private static final String IMAGE_FILE_NAME = "image.jpg";

    private static File getUserDataDir() {
        return new File(Environment.getExternalStorageDirectory(), USER_DATA_DIR);
    }

    public static void mkdirsForUserData() {
        getUserDataDir().mkdirs();
    }

    /** Newest first; empty, never null, when there are none. */
    public static File[] getAllImageDirs() {
        File[] imageDirs = getUserDataDir().listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (imageDirs == null) {
            return new File[0];
        }
        Arrays.sort(imageDirs, Collections.reverseOrder());
        return imageDirs;
    }

    public static File makeNewImageDir() {
        File imageDir = new File(getUserDataDir(), String.valueOf(System.currentTimeMillis()));
        imageDir.mkdirs();
        return imageDir;
    }

    public static File getImageFile(File imageDir) {
        return new File(imageDir, IMAGE_FILE_NAME);
    }
}

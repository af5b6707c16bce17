package com.sellevia.agedcareathome.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Camera photos go to the app cache dir "photos" (covered by the FileProvider paths xml as
 * cache-path "photos/"). The four dir getters are one dir under several names; prepareFile is an
 * alias of createFile.
 */
public class FileUtils {

    public static String getPhotoDir(Context context) {
        File dir = new File(context.getCacheDir(), "photos");
        dir.mkdirs();
        return dir.getPath();
    }

    public static String getImageDirPath(Context context) {
        return getPhotoDir(context);
    }

    public static String getImageDirectory(Context context) {
        return getPhotoDir(context);
    }

    public static String getCacheDir(Context context) {
        return getPhotoDir(context);
    }

    /**
     * Creates the parent dirs and the empty file; a failure is only printed.
     */
    public static void createFile(File file) {
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void prepareFile(File file) {
        createFile(file);
    }
}

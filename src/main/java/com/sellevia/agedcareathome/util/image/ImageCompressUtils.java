package com.sellevia.agedcareathome.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sellevia.agedcareathome.base.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes a smaller JPEG copy of a picture for upload. compressImage is an alias of compress.
 */
public class ImageCompressUtils {

    /**
     * Decodes srcPath scaled down (by powers of two) to fit maxWidth x maxHeight and writes it as
     * JPEG with the given quality into the app cache dir "compress".
     *
     * @return the path of the copy, or srcPath when the picture cannot be decoded or written
     */
    public static String compress(String srcPath, int quality, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return srcPath;
        }
        File dir = new File(MyApplication.application.getCacheDir(), "compress");
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        } catch (IOException e) {
            e.printStackTrace();
            return srcPath;
        } finally {
            bitmap.recycle();
        }
        return out.getPath();
    }

    public static String compressImage(String srcPath, int quality, int maxWidth, int maxHeight) {
        return compress(srcPath, quality, maxWidth, maxHeight);
    }
}

package com.sellevia.agedcareathome.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a text asset (UTF-8). The other method names are aliases of readAsset.
 */
public class AssetReader {

    /**
     * @return the file's text, or "" when it cannot be read
     */
    public String readAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String read(Context context, String fileName) {
        return readAsset(context, fileName);
    }

    public String readAssetFile(Context context, String fileName) {
        return readAsset(context, fileName);
    }

    public String readFile(Context context, String fileName) {
        return readAsset(context, fileName);
    }
}

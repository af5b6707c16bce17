// Stand-in for lib_zxing (com.uuzuche.lib_zxing.activity.CodeUtils), written from this app's calls:
// the QR code is encoded by ZXing core (com.google.zxing:core) and drawn into a Bitmap.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class CodeUtils {

    /** A w x h QR code of text, with logo (if not null) drawn in the middle at a fifth of the width. */
    public static Bitmap createImage(String text, int w, int h, Bitmap logo) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            if (logo != null) {
                int half = w / 10;
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(w / 2 - half, h / 2 - half, w / 2 + half, h / 2 + half), null);
            }
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}

/*
 * Screen helpers: density-scaled sizes, work handed to the main thread, bitmap scaling and the
 * browser.
 */
package com.jalvedex.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class UIUtils {

    /** Pixels for a size given in density-independent pixels. */
    public static int rp(int dp) {
        float density = SysUtils.DENSITY > 0 ? SysUtils.DENSITY : 1f;
        return (int) (dp * density + 0.5f);
    }

    /** Runs on the main thread: at once when called there, else posted to it. */
    public static void runInHandlerThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void postInHandlerThread(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /** Scales the bitmap to the given width, its height following its own ratio. */
    public static Bitmap createScaledBitmapFillWidth(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        ScaleRect rect = new ScaleRect(bitmap.getWidth(), bitmap.getHeight());
        rect.setW(width);
        return Bitmap.createScaledBitmap(bitmap, rect.getW(), Math.max(1, rect.getH()), true);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

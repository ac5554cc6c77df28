/*
 * An ImageView that shows an image from a URL. setImageUrl answers from CacheManager when the
 * bytes are kept there; else it loads them on the HTTP workers, keeps them in the cache and shows
 * them on the main thread, unless another URL was set meanwhile.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalvedex.cache.CacheManager;
import com.jalvedex.http.URLRequest;
import com.jalvedex.quickcash.CashManager;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;

public class LazyImageView extends ImageView {

    /**
     * The URL most recently set; a finished load shows its image only when its URL still equals
     * this, so a reused view never shows an earlier image.
     */
    private String mUrl;

    private boolean mRoundedCorner;

    private final Path mClipPath = new Path();

    public LazyImageView(Context context) {
        super(context);
    }

    public LazyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundedCorner(boolean roundedCorner) {
        mRoundedCorner = roundedCorner;
        invalidate();
    }

    public void setImageUrl(final String url) {
        mUrl = url;
        // The old image is cleared at once, so an empty URL or a slow load leaves the view blank
        // rather than showing the previous picture.
        setImageDrawable(null);
        if (Utils.isEmpty(url)) {
            return;
        }
        final CacheManager cache = CashManager.getCacheManager();
        // The URL itself is the cache key; an empty cached entry counts as a miss and is fetched
        // again.
        byte[] cached = cache.loadBytesWithKey(url);
        if (cached != null && cached.length > 0) {
            showImage(cached);
            return;
        }
        // The URL is passed as a path; createURL resolves it against the server host, so an
        // absolute URL is used as it stands.
        URLRequest request = new URLRequest(url);
        request.setDelegate(new URLRequest.RequestDelegate() {
            @Override
            public void requestFinished(URLRequest r) {
                final byte[] data = r.getData();
                // Saved on the worker even when the view has moved to another URL, so later views
                // find it cached.
                cache.saveBytesWithKey(url, data);
                UIUtils.runInHandlerThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, where mUrl is also written, so the check sees
                        // the latest setImageUrl.
                        if (url.equals(mUrl)) {
                            showImage(data);
                        }
                    }
                });
            }

            @Override
            public void requestFailed(URLRequest r, int errorCode) {
                // Failures leave the view blank and nothing is cached.
                Utils.w("image %s failed: %s", url, errorCode);
            }
        });
        request.start();
    }

    private void showImage(byte[] data) {
        // Undecodable bytes give a null bitmap and the view stays blank.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRoundedCorner) {
            // Corner radius is an eighth of the shorter side, e.g. 16 on a 128 by 200 view; the
            // path is rebuilt each draw so it follows size changes.
            float radius = Math.min(getWidth(), getHeight()) / 8f;
            mClipPath.reset();
            mClipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius,
                    Path.Direction.CW);
            canvas.clipPath(mClipPath);
        }
        super.onDraw(canvas);
    }
}

package com.dorrevik.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.dorrevik.android.volley.toolbox.n;

/**
 * Simple LruCache backed image cache
 */
public final class BitmapLruCache implements n.b {

    private static final int DEFAULT_CACHE_SIZE = 5 * 1024 * 1024;

    private LruCache<String, Bitmap> cache;

    public BitmapLruCache() {
        this(DEFAULT_CACHE_SIZE);
    }

    public BitmapLruCache(final int maxSize) {
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected final int sizeOf(final String key, final Bitmap value) {
                return bitmapSize(value);
            }
        };
    }

    @Override
    public final Bitmap a(final String key) {
        return cache.get(key);
    }

    @Override
    public final void a(final String key, final Bitmap bitmap) {
        if (!TextUtils.isEmpty(key) && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    private static boolean supportsByteCount() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private static int bitmapSize(final Bitmap bitmap) {
        if (supportsByteCount()) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    public final void a() {
        cache.evictAll();
    }

    @Override
    public final void b(String key) {
        cache.remove(key);
    }

}

/*
 * Displays remote images in ImageViews. A cache hit is shown at once. A miss is downloaded on a
 * pool of three daemon threads shared by every loader, then cached and shown. Each view remembers
 * the last url asked for it, and show checks that url before setting the bitmap, so a late
 * download for an older url is dropped.
 */
package com.solvemex.gamesdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images off the main thread and sets them with setImageBitmap on the main thread. Each
 * loader keeps its own memory cache, which clearCache empties.
 */
public class ImageLoader {

	/**
	 * Daemon threads do not keep the process alive; at most three downloads run at once and the
	 * rest wait in the queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> memoryCache;
	/** The url each view waits for, so that a reused view shows only its latest image. */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		// An eighth of the heap limit, counted in bytes: with a 256 MB limit, the cache holds up
		// to 32 MB of bitmaps.
		int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counted in bytes to match that budget; a 100 x 100 bitmap at 4 bytes per pixel
				// counts 400 x 100 = 40,000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * Shows the image at url in imageView; nothing is done for an empty url.
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		if (url == null || url.trim().equals("") || imageView == null) {
			return;
		}
		// Recorded before the cache lookup, so a download still pending for this view's earlier
		// url is ignored when it finishes.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			show(url, imageView, bitmap);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = download(url);
				// A failed download caches nothing and leaves the view unchanged, so the next call
				// tries again.
				if (loaded != null) {
					memoryCache.put(url, loaded);
					show(url, imageView, loaded);
				}
			}
		});
	}

	private void show(final String url, final ImageView imageView, final Bitmap bitmap) {
		Runnable setter = new Runnable() {
			@Override
			public void run() {
				// Skips the bitmap when the view has since been given another url, or is no longer
				// in the map, since equals(null) is false.
				if (url.equals(imageViews.get(imageView))) {
					imageView.setImageBitmap(bitmap);
				}
			}
		};
		// Runs directly on a main-thread cache hit; from a worker thread it is posted to the main
		// looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			setter.run();
		} else {
			handler.post(setter);
		}
	}

	private Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			// Any status other than 200 gives null, and decodeStream also gives null for data it
			// cannot decode; either way DisplayImage shows nothing.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Empties this loader's memory cache.
	 */
	public void clearCache() {
		memoryCache.evictAll();
	}
}

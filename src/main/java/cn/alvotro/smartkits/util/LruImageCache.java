/*
 * Holds the app's bitmap memory cache as a lazily created singleton used as Volley's ImageCache,
 * plus a lazily created disk string cache on external storage.
 */
package cn.alvotro.smartkits.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

import java.io.File;

/**
 * 全局图片内存缓存(单例), 供 Volley 的 ImageLoader 使用; 另带一个磁盘字符串缓存 ACache.
 */
public class LruImageCache implements ImageCache {

	private static LruImageCache lruImageCache;
	private LruCache<String, Bitmap> mMemoryCache;
	private ACache aCache;

	private LruImageCache() {
		// 使用最大可用内存的1/8作为缓存大小(按KB计)
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// One eighth of the heap, e.g. a 64 MB heap gives 65536 KB and an 8192 KB cache.
		mMemoryCache = new LruCache<String, Bitmap>(maxMemory / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Size in whole KB; a bitmap under 1 KB counts as 0.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized LruImageCache instance() {
		if (lruImageCache == null) {
			lruImageCache = new LruImageCache();
		}
		return lruImageCache;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mMemoryCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// Null url or bitmap is skipped, since LruCache does not accept null.
		if (url != null && bitmap != null) {
			mMemoryCache.put(url, bitmap);
		}
	}

	/** 磁盘字符串缓存, 位于 SD卡 smartkits/cache 目录 */
	public synchronized ACache getaCache() {
		if (aCache == null) {
			// A separate directory from ACache.get(Context), so the two do not share files.
			aCache = ACache.get(new File(Environment.getExternalStorageDirectory() + "/smartkits/cache"));
		}
		return aCache;
	}
}

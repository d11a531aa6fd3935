/*
 * Stores strings on disk as one UTF-8 file per key inside a cache directory. ACache.get hands out
 * one shared instance per absolute directory path, so callers using the same directory also share
 * that instance's lock. put creates the directory when it is missing and overwrites the key's
 * file; getAsString reads it back or returns null; clear deletes the files in the directory.
 */
package cn.alvotro.smartkits.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 文本磁盘缓存：每个 key 存为缓存目录下的一个文件
 */
public class ACache {

	/**
	 * Keyed by absolute path, so two File objects naming the same directory get the same ACache.
	 */
	private static Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();
	private File cacheDir;

	public static ACache get(Context ctx) {
		return get(new File(ctx.getCacheDir(), "ACache"));
	}

	/**
	 * Synchronized so two threads cannot create separate instances for one path.
	 */
	public static synchronized ACache get(File cacheDir) {
		ACache manager = mInstanceMap.get(cacheDir.getAbsolutePath());
		if (manager == null) {
			manager = new ACache(cacheDir);
			mInstanceMap.put(cacheDir.getAbsolutePath(), manager);
		}
		return manager;
	}

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	private File newFile(String key) {
		// The file name is the key's String.hashCode in decimal, e.g. key "a" becomes file "97";
		// the key text itself is not kept.
		return new File(cacheDir, key.hashCode() + "");
	}

	/**
	 * 保存 String 数据
	 */
	public synchronized void put(String key, String value) {
		if (!cacheDir.exists()) {
			// Created lazily, so the first put makes the directory.
			cacheDir.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(newFile(key));
			// value must be non-null; only IOException is caught here.
			out.write(value.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 读取 String 数据，没有时返回 null
	 */
	public synchronized String getAsString(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The buffer is sized from the file length, and the loop stops when it is full or read
			// returns 0 or -1, so a shorter read still returns the bytes that arrived.
			byte[] bytes = new byte[(int) file.length()];
			int off = 0;
			for (int n; off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0; ) {
				off += n;
			}
			return new String(bytes, 0, off, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 清除所有数据
	 */
	public synchronized void clear() {
		// listFiles returns null when the directory does not exist, which leaves nothing to
		// delete; subdirectories are not walked.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}

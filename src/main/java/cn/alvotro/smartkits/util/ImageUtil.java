/*
 * Scales bitmaps to a given width and height, returning null for a null input.
 */
package cn.alvotro.smartkits.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片缩放
 */
public class ImageUtil {

	/** 按矩阵把图片缩放到 w x h */
	public static Bitmap Narrowpicture(Bitmap bitmap, int w, int h) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		// Scale factors are target over source, e.g. 200x100 to 100x100 gives 0.5 by 1.0; the
		// filter flag smooths the result.
		matrix.postScale((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 直接生成 w x h 的缩放图（缓存中的头像再缩放） */
	public static Bitmap Narrowpicture2(Bitmap bitmap, int w, int h) {
		if (bitmap == null) {
			return null;
		}
		// Creates the w x h bitmap directly with filtering.
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}

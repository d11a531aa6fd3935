/*
 * Serializes a Bitmap to PNG bytes for WeChat sharing.
 */
package cn.alvotro.smartkits.pay;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享用的工具方法。
 */
public class Util {

	/** 把图片压成 PNG 字节数组（微信缩略图 thumbData），needRecycle 时用完回收图片 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG ignores the quality value of 100. bmp must not already be recycled.
		bmp.compress(CompressFormat.PNG, 100, output);
		// Recycled after compression, so a caller passing true must not use bmp afterwards.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}

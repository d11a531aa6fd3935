/*
 * Prepares the path <external storage>/<dir>/<appName>.apk for an update package, creating the
 * directory and an empty file when they are missing.
 */
package cn.alvotro.smartkits.util;

import android.os.Environment;

import java.io.File;

/**
 * 更新包的保存位置：外部存储/<dir>/<appName>.apk
 */
public class FileUtil {

	/**
	 * Static and null until createFile runs; later callers read the File it set.
	 */
	public static File updateFile = null;

	public static void createFile(String appName, String dir) {
		File updateDir = new File(Environment.getExternalStorageDirectory() + "/" + dir + "/");
		updateFile = new File(updateDir + "/" + appName + ".apk");
		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}
		if (!updateFile.exists()) {
			try {
				// A failure to create the file is only printed; updateFile is still set to the
				// path.
				updateFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

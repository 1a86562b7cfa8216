/*
 * Static helpers that cut a file name out of a URL, take the extension from a file name and test
 * whether a path exists.
 */
package com.eldara.crm.utils;

import android.text.TextUtils;

import java.io.File;
import java.util.UUID;

public class FileUtil {

	/**
	 * 根据文件URL获取文件名
	 */
	public static String getFileNameByUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		int removeParamsIndex = url.lastIndexOf('?');
		int fileNameStartAt = url.lastIndexOf("/");
		// A slash after the last '?' makes the name unclear, so a random UUID is returned, as for
		// a/f?p=x/y; a '?' at index 0 is not treated as a query.
		if (removeParamsIndex > 0 && fileNameStartAt >= removeParamsIndex) {
			return UUID.randomUUID().toString();
		}
		// With no slash the start is 0; a/b.png?x=1 gives b.png.
		return url.substring(fileNameStartAt + 1,
				removeParamsIndex < 0 ? url.length() : removeParamsIndex);
	}

	/**
	 * 获取文件扩展名
	 */
	public static String getFileExtendName(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		// a.tar.gz gives gz, and a name ending in a dot gives an empty string.
		int extendNameIndex = fileName.lastIndexOf('.');
		if (extendNameIndex < 0) {
			return "unknown";
		} else {
			return fileName.substring(extendNameIndex + 1);
		}
	}

	/***
	 * 根据文件路径判断文件是否存在
	 * 
	 * @param filePath
	 *            文件路径
	 * @return true：存在；false：不存在
	 */
	public static boolean isFileExists(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}
		return new File(filePath).exists();
	}
}

/*
 * Exposes a native business-card recognition library as static methods. Callers initialize the
 * engine by path and set a language table with SetLanguage, then recognize a JPEG byte array or a
 * file path. Each public RecognizeCard wrapper allocates a Result, lets native code fill its items
 * and rotateAngle, then stores the returned status code in result. The same library also scales
 * and processes card images, decodes QR codes from YUV frames, and reports its version and vendor;
 * ReleaseEngine frees its resources.
 */
package com.pelrofen.nativelib;

import android.content.Context;

import java.io.FileDescriptor;
import java.util.Arrays;

public class BCREngine {

	/**
	 * Language identifiers for the array given to SetLanguage; they reach native code unchanged,
	 * so their values must not be renumbered.
	 */
	public static final int ISLangOpt_Japanese = 22;
	public static final int ISLangOpt_Korean = 23;
	public static final int ISLangOpt_Spanish = 55;
	public static final int ISLangOpt_German = 50;
	public static final int ISLangOpt_Italian = 52;
	public static final int ISLangOpt_French = 49;
	public static final int ISLangOpt_Portuguese = 54;
	public static final int ISLangOpt_Russia = 59;
	public static final int ISLangOpt_Chinese_Simp = 5;
	public static final int ISLangOpt_Chinese_Trad = 6;
	public static final int ISLangOpt_English = 11;
	public static final int ISLangOpt_Swedish = 56;
	public static final int ISLangOpt_Danish = 46;
	public static final int ISLangOpt_Hungarian = 61;
	public static final int ISLangOpt_Norwegian = 53;
	public static final int ISLangOpt_Finnish = 48;
	public static final int ISLangOpt_Dutch = 47;

	/**
	 * Field types the native recognizer stores in ResultItem.AttrbStyle, telling which contact
	 * field each Content string holds.
	 */
	public static final int AttrbStyle_NONE = 0;
	public static final int AttrbStyle_NAME = 1;
	public static final int AttrbStyle_FIRST_NAME = 2;
	public static final int AttrbStyle_LAST_NAME = 3;
	public static final int AttrbStyle_WORKTEL = 4;
	public static final int AttrbStyle_HOMETEL = 5;
	public static final int AttrbStyle_FAX = 6;
	public static final int AttrbStyle_MOBILE = 7;
	public static final int AttrbStyle_EMAIL = 8;
	public static final int AttrbStyle_WEB = 9;
	public static final int AttrbStyle_JOBTITLE = 10;
	public static final int AttrbStyle_COMPANY = 11;
	public static final int AttrbStyle_ADDRESS = 12;
	public static final int AttrbStyle_POSTCODE = 13;
	public static final int AttrbStyle_NOTE = 14;
	public static final int AttrbStyle_IM = 15;
	public static final int AttrbStyle_SNS = 16;
	public static final int AttrbStyle_DEPARTMENT = 17;
	public static final int AttrbStyle_OTHERNAME = 18;

	/**
	 * Negative status codes returned by the native recognition calls and copied into
	 * Result.result; BCRSDK treats any negative value as failure.
	 */
	public static final int OCR_ERROR_MEMORY_POINTER = -1;
	public static final int OCR_ERROR_MEMORY_ALIGHMENT = -2;
	public static final int OCR_ERROR_MEMORY_ALLOCATION = -3;
	public static final int OCR_LOSE_FOCUS = -4;		//Image is out of focus
	public static final int OCR_LIGHT_TOO_WEAK = -5;	//Image is too dark
	public static final int OCR_ERROR_ILLEGAL_POINT_OR_RECT = -6;
	public static final int OCR_NOT_RECOGNIZABLE = -7;
	public static final int OCR_NO_TEXT_LINE_IN_PAGE = -8;
	public static final int OCR_ERROR_INITIALIZE = -9;
	public static final int OCR_ERROR_BADINPUTDATA = -10;
	public static final int OCR_CANCELED_BY_USER = -11;
	public static final int OCR_LANGUAGE_CONFICT = -90;
	public static final int OCR_LANGUAGE_NOT_SUPPORTED = -100;// 不支持的语言表

	static {
		// Runs once, when the class is first used; if loading fails the class cannot initialize
		// and none of its methods is usable.
		System.loadLibrary("BCREngine");
	}
	
	static void analytis(Context context){
	}

	/**
	 * Initializes the native engine from a file path, passing the context, vendor and device ID
	 * through unchanged.
	 */
	public static int InitEngine(Context ctx, String engine_path, String vendor, String deviceID) {
		return InitEngineByPath(ctx, engine_path, vendor, deviceID);
	}

	/**
	 * Passes a file descriptor with an offset and length to the native loader, so engine data can
	 * be read from a region of a larger file.
	 */
	private static int InitEngineByFD(Context ctx, FileDescriptor filedescriptor, long offset, long length) {
		return InitEngineByFD(filedescriptor, offset, length);
	}
	
	// 释放库中申请的资源
	public native static void ReleaseEngine();

	// 设置语言信息表
	public native static int SetLanguage(int[] languagearray);

	// 提取人名地址信息
	public static Result RecognizeCard(byte[] image) {
		// Native code fills items and rotateAngle in this object, and its return code is then
		// stored in result, so callers read data and status from one object; the trailing 1 sets
		// isPrecise.
		Result result = new Result();
		int nResult = RecognizeCardData(image, result, 1);
		result.result = nResult;
		return result;
	}
	
	private static Result RecognizeCard(byte[] image, int width, int height){
		Result result = new Result();
		// Rejects a buffer smaller than one byte per pixel with status -12 and does not call
		// native code; for example, a 640x480 frame needs at least 307200 bytes.
		if(image == null || image.length < width*height){
			result.result = -12;
			return result;
		}
		int nResult = RecognizeCardYUV(image, width, height, result);
		result.result = nResult;
		return result;
	}
	
	/**
	 * Recognizes a card image from a file path, filling a Result in the same way as the byte-array
	 * overload.
	 */
	public static Result RecognizeCard(String string) {
		Result result = new Result();
		int nResult = RecognizeCard(string, result, 1);
		result.result = nResult;
		return result;
	}

	//缩放图片
	public native static int ScaleImage(String src, int rotated, float scale, int ignore, String dst);

	//处理名片图片
	public native static int ImageProcess(String jpgFileString, String strJpgFileOUT);

	public native static String GenToken(String string);
	
	public native static String DecodeQRYUV(byte[] buffer, int width, int height);
	private static native int InitEngineByFD(FileDescriptor filedescriptor, long offset, long length);

	private native static int RecognizeCard(String string, Result result, int isPrecise);

	private native static int RecognizeCardData(byte[] image, Result result, int isPrecise);
	
	private native static int RecognizeCardYUV(byte[] image, int width, int height, Result result);
	
	public native static String GetVersion();
	public native static String GetVendor();

	private native static int InitEngineByPath(Context ctx, String path, String vendor, String deviceID);
	/**
	 * One recognized field. AttrbStyle holds one of the AttrbStyle_ constants and Content holds
	 * its text; native code fills both.
	 */
	public static class ResultItem {

		// 属性类型
		public int AttrbStyle;
		public String Content;

		public int getType() {
			return AttrbStyle;
		}

		public String getContent() {
			return Content;
		}

		public String toString() {
			return "ResultItem [AttrbStyle=" + AttrbStyle + ", Content="
					+ Content + "]\n";
		}
	}
	
	/**
	 * Outcome of one recognition. Native code writes items and rotateAngle, and the Java wrapper
	 * writes result after the call returns.
	 */
	public static class Result {

		public ResultItem[] items;

		public int result;
		/**
		 * Rotation the engine detected; BCRSDK passes 360 minus this value to ScaleImage.
		 */
		public int rotateAngle;

		public byte[] feature;

		public int getResultCode() {
			return result;
		}

		public ResultItem[] getContactInfo() {
			return items;
		}

		public int getRotateAngle() {
			return rotateAngle;
		}

		public String toString() {
			return "Result [rotateAngle=" + rotateAngle + ", items=\n"
					+ Arrays.toString(items) + ", result=" + result + "]";
		}
	}

}

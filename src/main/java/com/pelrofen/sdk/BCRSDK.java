/*
 * Singleton over the native engine that adds on-disk image handling, background update checks and
 * an optional server query for a more precise result. InitEngine must run first: it sets the data
 * directory, device ID and preferences that later calls use, starts the update threads, and for
 * one vendor picks a server region. RecognizeCard runs local recognition and reports it through
 * ResultCallback. It then scales the image into dataDir/scaled.jpg, which both the crop step and
 * the PreciseResultTask thread read; the thread is joined before the file is deleted.
 */
package com.pelrofen.sdk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.pelrofen.nativelib.BCREngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class BCRSDK extends ServerRequestBase {

   // ============================ CONSTANTS ===========================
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
    * These equal BCREngine's OCR_ codes; RecognizeCard returns them unchanged when local
    * recognition fails.
    */
   public static final int BCR_ERROR_MEMORY_POINTER = -1;
   public static final int BCR_ERROR_MEMORY_ALIGHMENT = -2;
   public static final int BCR_ERROR_MEMORY_ALLOCATION = -3;
   public static final int BCR_LOSE_FOCUS = -4;      // Image is out of focus
   public static final int BCR_LIGHT_TOO_WEAK = -5;      // Image is too dark
   public static final int BCR_ERROR_ILLEGAL_POINT_OR_RECT = -6;
   public static final int BCR_NOT_RECOGNIZABLE = -7;
   public static final int BCR_NO_TEXT_LINE_IN_PAGE = -8;   // blank image
   public static final int BCR_ERROR_BADINPUTDATA = -10;
   public static final int BCR_CANCELED_BY_USER = -11;

   public static final int BCR_LANGUAGE_CONFICT = -90;
   public static final int BCR_LANGUAGE_NOT_SUPPORTED = -100;

   /**
    * The values -1 to -3 here overlap the BCR_ERROR_MEMORY_ codes above, so a code alone does not
    * show which group it belongs to.
    */
   public static final int SDK_INIT_ERROR_INITIALIZE = -9;
   public static final int SDK_INIT_TIME_ERROR = -1;
   public static final int SDK_INIT_PKG_ERROR = -2;
   public static final int SDK_INIT_SIGNATURE_ERROR = -3;

   /**
    * Created eagerly; the private constructor leaves getInstance as the only way to obtain an
    * instance.
    */
   private static BCRSDK instance = new BCRSDK();

   /**
    * Delegates straight to the native engine and reads none of the state that InitEngine sets
    * here.
    */
   public String DecodeQRYUV(byte[] qr, int width, int height) {
      return BCREngine.DecodeQRYUV(qr, width, height);
   }

   /**
    * Invoked on the UpdateDownloader thread after a new engine library is downloaded; tmpPath is
    * null when no data file came with it.
    */
   public interface OnUpdateCallback {

      void onEngineUpdate(String libPath, String tmpPath);
   }

   /**
    * onRecognize and onImageProcessed run on the thread that calls RecognizeCard, and
    * onReceivePrecisedResult runs on the PreciseResultTask thread; the boolean results are
    * ignored.
    */
   public interface ResultCallback {

      boolean onRecognize(int retVal, ContactInfo contactInfo);
      boolean onImageProcessed(int retVal, String imagePath);
      boolean onReceivePrecisedResult(int retVal, ContactInfo contactInfo);
   }

   // =============================== VARS =============================
   String vendor = "Lenovo";
   /**
    * Set by InitEngine from BcrPreferences; queryUpdates and PreciseResultTask send it, so they
    * need InitEngine to have run.
    */
   String deviceId = null;
   /**
    * Set by InitEngine; both RecognizeCard overloads build file paths from it and throw
    * NullPointerException if it is still null.
    */
   File dataDir;

   /**
    * Server addresses indexed by region; getAPI uses them for index 1 only.
    */
   private String[] apiUrls = new String[]{"https://bcrs-cn.pelrofen.net/bcr", "https://bcrs-jp.pelrofen.net/bcr",
				 "https://bcrs-us.pelrofen.net/bcr", "https://bcrs-eu.pelrofen.net/bcr"};
   /**
    * Stays -1 unless InitEngine runs with the HuaWei vendor. With -1, getAPI falls back to the
    * base class, and startPreciseQuery skips the query on that vendor.
    */
   private int region = -1; // 0:cn, 1:jp, 2:us, 3:eu

   // ============================ OBJECTS =============================
   OnUpdateCallback updateCallback;
   /**
    * Created on the first InitEngine call with the vendor known at that moment; later calls reuse
    * it.
    */
   BcrPreferences prefs;

   private BCRSDK() {
   }

   // ============================ STATIC ==============================
   public static BCRSDK getInstance() {
      return instance;
   }

   // ============================= PUBLIC =============================
   public int InitEngine(Context context, File dataDir, String tsDataFile, OnUpdateCallback updateCallback) {
      // Passes regionGlobal as true, which sets region 0 for the HuaWei vendor.
      return InitEngine(context, dataDir, tsDataFile, updateCallback, true);
   }

   public int InitEngine(Context context, File dataDir, String tsDataFile, OnUpdateCallback updateCallback, boolean regionGlobal) {
      this.dataDir = dataDir;
      this.updateCallback = updateCallback;

      // The engine's own vendor string, when not null, replaces the default before it is used for
      // preferences, engine initialization and update queries.
      String vendor = BCREngine.GetVendor();
      if (vendor != null) this.vendor = vendor;
      if (prefs == null) {
			prefs = new BcrPreferences(context, this.vendor);
		}
      // Constructing BcrPreferences above may start a usage-report thread; the device ID is cached
      // in preferences after its first lookup.
      deviceId = prefs.getDeviceId(context);

      // The engine status is kept and returned at the end, so the update checks below still run
      // when native initialization fails.
      final int retVal = BCREngine.InitEngine(context, tsDataFile, this.vendor, deviceId);

      if (updateCallback != null) {
			final long lastCheckTime = prefs.sharedPrefs.getLong(BcrPreferences.KEY_LAST_CHECK_UPDATE_TIME, -1);
			final long now = System.currentTimeMillis();
			// Checks at most once per CHECK_UPDATE_INTERVAL. A missing timestamp reads as -1, so a
			// first init checks. UpdateDownloader saves the timestamp only after queryUpdates
			// succeeds, so a failed check is retried at the next init.
			if (now - lastCheckTime >= BcrPreferences.CHECK_UPDATE_INTERVAL) {
				new Thread(new UpdateDownloader(this, now)).start();
			}
		}

      // query updates
      if (System.currentTimeMillis() > 1448900000000L) {
         // Counts init calls in preferences; this query thread runs separately from any
         // UpdateDownloader thread, so one init can send two update queries.
         int times = 1 + prefs.sharedPrefs.getInt("InitTimes", 0);
         prefs.sharedPrefs.edit().putInt("InitTimes", times).commit();
         new Thread(new UpdateQueryRunnable(this)).start();
      }

      // Region selection applies only when the native vendor is HuaWei; other vendors keep region
      // -1.
      if ("HuaWei".equals(BCREngine.GetVendor())) {
			if (regionGlobal) {
				region = 0;
			} else {
				region = BCRSDK.detectRegion();
			}
		}

      return retVal;
   }

   /**
    * Recognizes a JPEG held in memory. A negative engine code is returned right after onRecognize.
    * Otherwise the buffer is written to a timestamped file so native code can scale and crop it
    * from disk. Once saved, the method returns 0 even if scaling, cropping or the precise query
    * fail, and it deletes the saved and scaled files before returning.
    */
   public int RecognizeCard(byte[] buffer, int[] languageOpts, boolean crop, boolean queryBest, ResultCallback callback) {
      // Sets the language table before each recognition, because the call takes the table as a
      // parameter.
      BCREngine.SetLanguage(languageOpts);
      BCREngine.Result imgRet = BCREngine.RecognizeCard(buffer);

      final int first = imgRet.getResultCode();
      if (callback != null) {
         final ContactInfo info = new ContactInfo(imgRet);
         callback.onRecognize(imgRet.getResultCode(), info);
      }

      if (first < 0) return first;

      // create origin image
      final File originFile = new File(dataDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
      FileOutputStream fos = null;
      try {
         fos = new FileOutputStream(originFile);
         fos.write(buffer);
         fos.close();
      } catch (Exception e) {
         e.printStackTrace();
         if (fos != null) {
            try {
               fos.close();
            } catch (Exception ignored) {
            }
         }
         // Returns -1 when the image cannot be saved, after onRecognize may already have reported
         // a success code.
         return -1;
      }

      final String scalePath = dataDir.getAbsolutePath() + "/scaled.jpg";
      // Both the crop step and the precise query read the scaled file, so it is produced when
      // either is requested.
      if (crop || queryBest) {
         final int[] sizes = decodeImageSize(originFile.getAbsolutePath());
         // Shrinks the longer side to at most 1024 pixels and never enlarges. A 3264x2448 image
         // gives 1024/3264, about 0.314; an 800x600 image gives 1.28, which is clamped to 1.
         float scale = 1024f / Math.max(sizes[0], sizes[1]);
         if (scale > 1.f) scale = 1.f;
         // For example, a detected rotation of 90 is passed to ScaleImage as 270.
         final int angle = 360 - imgRet.getRotateAngle();
         BCREngine.ScaleImage(originFile.getAbsolutePath(), angle, scale, 70, scalePath);
      }

      Thread thread = null;
      if (queryBest) {
         // The query thread starts before cropping, so the server request overlaps local image
         // processing.
         thread = startPreciseQuery(scalePath, callback);
      }

      // imageProcess
      if (crop) {
         // The crop_ prefix keeps the output from taking the saved original's name in dataDir; the
         // cropped file is not deleted here.
         final String destPath = dataDir.getAbsolutePath() + "/crop_" + originFile.getName();
         int cropRet = BCREngine.ImageProcess(scalePath, destPath); //裁切
         if (callback != null) {
            // A negative crop code is reported with a null path.
            callback.onImageProcessed(cropRet, (cropRet < 0) ? null : destPath);
         }
      }

      // join worker thread
      if (thread != null) {
         try {
            // Waiting keeps scaled.jpg on disk until the query thread has finished with it.
            thread.join();
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      // delete scale image
      File tmp = new File(scalePath);
      if (tmp.exists()) tmp.delete();

      if (originFile.exists()) originFile.delete();

      return 0;
   }

   /**
    * Follows the same flow as the byte-array overload but reads the caller's file directly, so
    * there is no copy to write or delete. The cropped output takes the source file's name in
    * dataDir.
    */
   public int RecognizeCard(String imagePath, int[] languageOpts, boolean crop, boolean queryBest, ResultCallback callback) {
      BCREngine.SetLanguage(languageOpts);
      BCREngine.Result imgRet = BCREngine.RecognizeCard(imagePath);

      final int first = imgRet.getResultCode();
      if (callback != null) {
         final ContactInfo info = new ContactInfo(imgRet);
         // put engine callback
         callback.onRecognize(imgRet.getResultCode(), info);
      }

      if (first < 0) return first;

      // call native rotate and scale
      final String scalePath = dataDir.getAbsolutePath() + "/scaled.jpg";
      if (crop || queryBest) {
         final int[] sizes = decodeImageSize(imagePath);
         float scale = 1024f / Math.max(sizes[0], sizes[1]);
         if (scale > 1.f) scale = 1.f;
         final int angle = 360 - imgRet.getRotateAngle();
         BCREngine.ScaleImage(imagePath, angle, scale, 70, scalePath);
      }

      // start precise query task
      Thread thread = null;
      if (queryBest) {
         thread = startPreciseQuery(scalePath, callback);
      }

      // imageProcess
      if (crop) {
         File file = new File(imagePath);
         String destPath = dataDir.getAbsolutePath() + "/" + file.getName();
         int cropRet = BCREngine.ImageProcess(scalePath, destPath);
         if (callback != null) {
            callback.onImageProcessed(cropRet, (cropRet < 0) ? null : destPath);
         }
      }

      // join worker thread
      if (thread != null) {
         try {
            thread.join();
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      // delete scale image
      File tmp = new File(scalePath);
      if (tmp.exists()) tmp.delete();

      return 0;
   }

   // =============================== PRIVATE ==========================
   private Thread startPreciseQuery(String imagePath, ResultCallback callback) {
      // Region is -1 here when InitEngine has not run or detectRegion matched no listed country. A
      // null result also tells RecognizeCard there is no thread to join.
      if ("HuaWei".equals(BCREngine.GetVendor()) && region == -1) {
			// HuaWei builds skip the precise query when no region is set
			return null;
		}

      Thread thread = new Thread(new PreciseResultTask(this, imagePath, callback));
      thread.start();

      return thread;
   }

   // ============================ STATIC ==============================
      // detect region
   private static int detectRegion() {
      // Maps the default locale's country: US gives 2, JP gives 1, any listed European country
      // gives 3, and anything else gives -1. For example, DE yields 3, which getAPI turns into the
      // eu address.
      String clientRegion = Locale.getDefault().getCountry();
      String[] regionEurope = {"AT", "BE", "BG", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "NO", "IS", "LI"};
      int region = -1;
      // for US and Japan
      if ("US".equalsIgnoreCase(clientRegion)) {
			region = 2;
		} else if ("JP".equalsIgnoreCase(clientRegion)) {
			region = 1;
		} else {
			// for European Union
			for (String c : regionEurope) {
				if (c.equalsIgnoreCase(clientRegion)) {
					region = 3;
					break;
				}
			}
		}
      // for China and other
      return region;
   }

   /**
    * URL-encodes a value as UTF-8 and returns the raw string if that encoding is reported as
    * unsupported; for example, "Android 30" becomes "Android+30".
    */
   static String encodeUrl(String raw) {
      String encodedUrl = raw;
      try {
         encodedUrl = URLEncoder.encode(encodedUrl, "utf-8");
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
      }
      return encodedUrl;
   }

   private static int[] decodeImageSize(String imageFilePath) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Only the image header is decoded, so no pixel memory is allocated; the returned bitmap is
      // null and only the out fields are read.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(imageFilePath, options);
      return new int[]{options.outWidth, options.outHeight};
   }

   // ============================= PRIVATE ============================
   final String[] queryUpdates() throws BaseException {

      // params for query updates
      String deviceId = this.deviceId;
      // Needs deviceId and vendor from InitEngine. The two-element result starts as nulls and is
      // handed to UpdateQueryHandler. UpdateDownloader reads index 0 as the library URL and index
      // 1 as the data-file URL, and skips either one when it is null.
      String platform = "Android " + Build.VERSION.SDK_INT;
      String version = BCREngine.GetVersion();
      String product = "CamCardSDK_AD_" + vendor.toUpperCase();
      // PV and VE are appended without encodeUrl, unlike the other values.
      String path = "/query_updates2?ID=" + encodeUrl(deviceId) + "&PL=" + encodeUrl(platform)
            + "&PV=" + version + "&P=" + encodeUrl(product) + "&VE=" + vendor;

      // send query request
      final String[] result = new String[2];
      // Both callers, UpdateDownloader and UpdateQueryRunnable, run this on worker threads.
      operation(path, new UpdateQueryHandler(this, result), 2);

      return result;
   }

   @Override
   public String getAPI(int index) {
      // Only index 1 is redirected, and only once a region has been chosen; for example, region 1
      // returns the jp address.
      if (region != -1 && index == 1) {
			return apiUrls[region];
		}
      return super.getAPI(index);
   }
}

// Stand-in for the business-card recognition engine's native library (libBCREngine, which no machine
// here has): a Robolectric shadow of com.pelrofen.nativelib.BCREngine. It skips the class's
// System.loadLibrary and answers the natives the app reaches. There is no image recognition here:
// the card's text is given by the run beside the image, as a vCard file (UTF-8), and is turned into
// the engine's attributes the way ContactInfo.Builder reads vCards.
//   - an image given by path P: the file P + ".txt";
//   - an image given as data (the app's path): the file named by the system property crm.bcr.vcf.
// With no such file the card is not recognisable (OCR_NOT_RECOGNIZABLE). A QR code decodes to the
// text of the system property crm.bcr.qr, or to nothing (null) when it is not set.
// It sits in package com.pelrofen.sdk to use ContactInfo.Builder's attribute list. Enable it with
// the Robolectric settings shadows=com.pelrofen.sdk.ShadowBCREngine and
// instrumentedPackages=com.pelrofen.nativelib.
package com.pelrofen.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.pelrofen.nativelib.BCREngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@Implements(BCREngine.class)
public class ShadowBCREngine {

	@Implementation
	protected static void __staticInitializer__() {
	}

	/** This engine names no vendor, so the SDK keeps its own default. */
	@Implementation
	protected static String GetVendor() {
		return null;
	}

	@Implementation
	protected static String GetVersion() {
		return "0";
	}

	/** Nothing to load: the engine needs no template file. */
	@Implementation
	protected static int InitEngineByPath(Context ctx, String path, String vendor, String deviceID) {
		return 0;
	}

	/** The card text comes as written, whatever its language. */
	@Implementation
	protected static int SetLanguage(int[] languages) {
		return 0;
	}

	@Implementation
	protected static int RecognizeCard(String imagePath, BCREngine.Result result, int isPrecise) {
		return recognize(new File(imagePath + ".txt"), result);
	}

	@Implementation
	protected static int RecognizeCardData(byte[] image, BCREngine.Result result, int isPrecise) {
		String vcf = System.getProperty("crm.bcr.vcf");
		return recognize(vcf == null ? null : new File(vcf), result);
	}

	private static int recognize(File card, BCREngine.Result result) {
		if (card == null || !card.isFile()) {
			return BCREngine.OCR_NOT_RECOGNIZABLE;
		}
		String vcf;
		try {
			vcf = new String(Files.readAllBytes(card.toPath()), "UTF-8");
		} catch (IOException e) {
			return BCREngine.OCR_ERROR_BADINPUTDATA;
		}
		ContactInfo.Builder builder = new ContactInfo.Builder().appendVcf(vcf);
		result.items = builder.attributes.toArray(new BCREngine.ResultItem[builder.attributes.size()]);
		return 0;
	}

	/** Rotates the image by rotated degrees, scales it and writes it as JPEG to dst. */
	@Implementation
	protected static int ScaleImage(String src, int rotated, float scale, int ignore, String dst) {
		Bitmap bitmap = BitmapFactory.decodeFile(src);
		if (bitmap == null) {
			return BCREngine.OCR_ERROR_BADINPUTDATA;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(rotated);
		matrix.postScale(scale, scale);
		Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		try {
			FileOutputStream out = new FileOutputStream(dst);
			try {
				scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return BCREngine.OCR_ERROR_BADINPUTDATA;
		}
		return 0;
	}

	/** There is no card edge detection here: the processed image is the input unchanged. */
	@Implementation
	protected static int ImageProcess(String jpgIn, String jpgOut) {
		try {
			Files.copy(new File(jpgIn).toPath(), new File(jpgOut).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			return BCREngine.OCR_ERROR_BADINPUTDATA;
		}
		return 0;
	}

	@Implementation
	protected static String DecodeQRYUV(byte[] buffer, int width, int height) {
		return System.getProperty("crm.bcr.qr");
	}
}

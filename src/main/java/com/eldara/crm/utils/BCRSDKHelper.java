/*
 * Copies a template data file from the app assets into a bcrsdk directory on external storage and
 * starts the BCRSDK engine with it. It then recognizes card images read from files and turns the
 * recognized items into a flat JSONObject that goes to one of two listeners. A single instance
 * comes from getInstance and keeps the Context it was first built with. BCRHelperInit prepares the
 * template and engine that recognize later calls into through BCRSDK.getInstance. The listeners
 * are plain fields read inside the recognition callbacks, so they are set through the two setters
 * before recognize runs. Which JSON keys are filled and which listener is called depend on the
 * fromWay and typeWay arguments.
 */
package com.eldara.crm.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.eldara.crm.applib.utils.HXPreferenceUtils;
import com.pelrofen.sdk.BCRSDK;
import com.pelrofen.sdk.BCRSDK.ResultCallback;
import com.pelrofen.sdk.ContactInfo;
import com.pelrofen.sdk.ContactInfo.AddressItem;
import com.pelrofen.sdk.ContactInfo.CompanyItem;
import com.pelrofen.sdk.ContactInfo.ContactItem;
import com.pelrofen.sdk.ContactInfo.EmailItem;
import com.pelrofen.sdk.ContactInfo.IMItem;
import com.pelrofen.sdk.ContactInfo.NameItem;
import com.pelrofen.sdk.ContactInfo.PhoneItem;
import com.pelrofen.sdk.ContactInfo.WebItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BCRSDKHelper {

	/**
	 * Receives results when fromWay is 3, or when fromWay is 4 (a contact) or 13 (a card of the card
	 * holder) with typeWay 0.
	 */
	public static interface IBCRSDKCallback {
		public void cardScanResult(JSONObject data);

		public void cardScanPicture(Bitmap picture);
	}

	/**
	 * recognize calls this without a null check, so it has to be set before a result meant for it
	 * arrives.
	 */
	private IBCRSDKCallback mListener;

	/**
	 * Gets the bitmap decoded in onImageProcessed whenever processing succeeds, and the JSON
	 * result when fromWay is 4 or 13 with typeWay 1.
	 */
	public static interface IBCRSDKInternalCallback {
		public void cardScanResult(JSONObject data);

		public void cardScanPicture(Bitmap picture);
	}

	/**
	 * Picture delivery skips this when it is null, but result delivery for typeWay 1 calls it
	 * directly, so it has to be set first in that case.
	 */
	private IBCRSDKInternalCallback mInternalListener;

	/**
	 * The Context from the first getInstance call; it is used for the asset reads in copyTmpData
	 * and is passed to InitEngine.
	 */
	private Context mContext;

	private static BCRSDKHelper bcrsdkHelper;

	private BCRSDKHelper(Context context) {
		this.mContext = context;
	}

	/**
	 * Builds the single instance lazily; later calls return it and ignore their context argument,
	 * so getInstance(a) and then getInstance(b) both give a helper holding a.
	 */
	public static BCRSDKHelper getInstance(Context context) {
		if (bcrsdkHelper == null) {
			bcrsdkHelper = new BCRSDKHelper(context);
		}
		return bcrsdkHelper;
	}

	/**
	 * Returns the int from InitEngine unchanged; the update callback passed here does nothing with
	 * the old and new values.
	 */
	public int BCRHelperInit() {

		File bcrsdkPath = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/bcrsdk/");
		// The boolean from mkdir is not checked; an existing directory is fine, and if creation
		// fails the copy below only prints its exception.
		bcrsdkPath.mkdir();
		String templet_path = bcrsdkPath.getAbsolutePath()
				+ "/IS_BCRAllTemplete.dat";
		// The template is copied first so that the path handed to InitEngine names a file holding
		// the asset content.
		copyTmpData(templet_path);
		BCRSDK bcrsdkInstance = BCRSDK.getInstance();
		int result;
		result = bcrsdkInstance.InitEngine(mContext, bcrsdkPath, templet_path,
				new BCRSDK.OnUpdateCallback() {

					@Override
					public void onEngineUpdate(String oldV, String newV) {

					}
				});
		return result;
	}

	/**
	 * Returns at once; file reading and the RecognizeCard call run on a new thread, and a listener
	 * hears about the result only from within the ResultCallback methods below.
	 */
	public void recognize(final String path, final int fromWay,
			final int typeWay) {
		// Shared by all callback branches; each key is written only while its current value is
		// missing or empty, so the first item with a value wins. For example, phone items 123 then
		// 456 with fromWay 3 leave telephone as 123, while an item with a null value stores an
		// empty string that a later item can replace.
		final JSONObject resultObj = new JSONObject();
		CommonUtils.LOGV("samton", "resutllllllll = " + resultObj.toString());

		new Thread(new Runnable() {

			@Override
			public void run() {

				final byte[] imageData;
				try {
					File file = new File(path);
					@SuppressWarnings("resource")
					FileInputStream fis = new FileInputStream(file);
					// The buffer is sized from the file length cast to int, so the whole file is
					// held in memory at once.
					imageData = new byte[(int) file.length()];

					int offset = 0;
					int numRead = 0;

					// read can return fewer bytes than asked, so the loop advances offset until
					// the buffer is full or read reports end of stream with -1.
					while (offset < imageData.length
							&& (numRead = fis.read(imageData, offset,
									imageData.length - offset)) >= 0) {
						offset += numRead;
					}

					fis.close();
				} catch (Exception err) {
					err.printStackTrace();
					// A missing or unreadable file ends the thread here, and no listener is told.
					return;
				}

				BCRSDK.getInstance()
						.RecognizeCard(
								imageData,
								new int[] { 11, 5, 6 }, true,
								true, new ResultCallback() {

									@Override
									public boolean onImageProcessed(
											int processResult,
											String filePath) {
										// A negative processResult skips decoding; true is
										// returned either way.
										if (processResult >= 0) {
											Bitmap bmp = BitmapFactory
													.decodeFile(filePath);
											if (mInternalListener != null) {
												mInternalListener
														.cardScanPicture(bmp);
											}
										}

										return true;
									}

									@Override
									public boolean onReceivePrecisedResult(
											int processResult, ContactInfo result) {
										// Results delivered through this method are ignored.
										return false;
									}

									// Builds resultObj from the recognized items only when
									// processResult is not negative; otherwise no listener is
									// called.
									@Override
									public boolean onRecognize(
											int processResult,
											ContactInfo contactInfo) {

										try {
											if (processResult >= 0) {

												ArrayList<ContactItem> items = contactInfo.items;

												// Each item type selects the subclass it is cast to;
												// a failed cast throws into the outer catch, which
												// drops the remaining items and the listener call.
												for (ContactItem item : items) {

													switch (item.type) {
													// Joins last name then first name with no separator,
													// treating null parts as empty; for example, Li and
													// Ming give LiMing. Names are skipped when fromWay
													// is 3.
													case 1: {
														if (fromWay != 3) {
															NameItem nameItem = (NameItem) item;
															CommonUtils
																	.LOGV("samton",
																			"Name = "
																					+ nameItem
																							.getLastName()
																					+ nameItem
																							.getFirstName());
															String nameinfo = (nameItem
																	.getLastName() == null ? ""
																	: nameItem
																			.getLastName())
																	+ (nameItem
																			.getFirstName() == null ? ""
																			: nameItem
																					.getFirstName());
															if (resultObj
																	.optString(
																			"contact_name",
																			"")
																	.equals(""))
																try {
																	resultObj
																			.putOpt(
																					"contact_name",
																					nameinfo);
																} catch (JSONException err) {
																	err.printStackTrace();
																}
														}
													}
														break;

													case 2:
														if (fromWay != 3) {
															// Like the name, email is recorded only when fromWay
															// is not 3.
															EmailItem emailItem = (EmailItem) item;
															CommonUtils
																	.LOGV("samton",
																			"email info = "
																					+ emailItem
																							.getValue());
															if (resultObj
																	.optString(
																			"email",
																			"")
																	.equals(""))
																try {
																	resultObj
																			.putOpt(
																					"email",
																					emailItem
																							.getValue() == null ? ""
																							: emailItem
																									.getValue());
																} catch (JSONException err) {
																	err.printStackTrace();
																}
														}
														break;

													case 3: {
														PhoneItem phoneItem = (PhoneItem) item;
														CommonUtils
																.LOGV("samton",
																		"phone info = "
																				+ phoneItem
																						.getValue());
														// fromWay 3 stores the number as telephone and 4 and 13
														// as mobile_phone; other values store nothing.
														if (fromWay == 3) {
															if (resultObj
																	.optString(
																			"telephone",
																			"")
																	.equals(""))
																try {
																	resultObj
																			.putOpt(
																					"telephone",
																					phoneItem
																							.getValue() == null ? ""
																							: phoneItem
																									.getValue());
																} catch (JSONException err) {
																	err.printStackTrace();
																}
														} else if (fromWay == 4 || fromWay == 13) {
															if (resultObj
																	.optString(
																			"mobile_phone",
																			"")
																	.equals(""))
																try {
																	resultObj
																			.putOpt(
																					"mobile_phone",
																					phoneItem
																							.getValue() == null ? ""
																							: phoneItem
																									.getValue());
																} catch (JSONException err) {
																	err.printStackTrace();
																}
														}
													}
														break;

													case 4: {
														CompanyItem itCompany = (CompanyItem) item;
														CommonUtils
																.LOGV("samton",
																		"CompanyName = "
																				+ itCompany
																						.getCompany());
														// fromWay 3 fills customer_name only; 4 and 13 fill
														// customerName, customer_id 0 and depart.
														if (fromWay == 3) {
															if (resultObj
																	.optString(
																			"customer_name",
																			"")
																	.equals(""))
																try {
																	resultObj
																			.putOpt(
																					"customer_name",
																					itCompany
																							.getCompany() == null ? ""
																							: itCompany
																									.getCompany());
																} catch (JSONException err) {
																	err.printStackTrace();
																}
														} else if (fromWay == 4 || fromWay == 13) {
															if (resultObj
																	.optString(
																			"customerName",
																			"")
																	.equals("")) {
																try {
																	resultObj
																			.putOpt(
																					"customerName",
																					itCompany
																							.getCompany() == null ? ""
																							: itCompany
																									.getCompany());
																	// customer_id 0 is written only together with the
																	// first customerName, so it never appears without
																	// that key.
																	resultObj
																			.putOpt(
																					"customer_id",
																					0);
																} catch (JSONException err) {
																	err.printStackTrace();
																}
															}
															// depart is checked on its own, so a later company
															// item can still supply a department after
															// customerName is set.
															if (resultObj
																	.optString(
																			"depart",
																			"")
																	.equals(""))
																try {
																	resultObj
																			.putOpt(
																					"depart",
																					itCompany
																							.getDepartment() == null ? ""
																							: itCompany
																									.getDepartment());
																} catch (JSONException err) {
																	err.printStackTrace();
																}
														}
													}
														break;

													case 5: {
														// Address and postcode are stored for every fromWay,
														// each filled independently from the first item that
														// has it.
														AddressItem address = (AddressItem) item;
														CommonUtils
																.LOGV("samton",
																		"Address = "
																				+ address
																						.getAddress()
																				+ " postCode = "
																				+ address
																						.getPostCode());
														if (resultObj
																.optString(
																		"address",
																		"")
																.equals(""))
															try {
																resultObj
																		.putOpt(
																				"address",
																				address.getAddress() == null ? ""
																						: address
																								.getAddress());
															} catch (JSONException err) {
																err.printStackTrace();
															}
														if (resultObj
																.optString(
																		"postcode",
																		"")
																.equals(""))
															try {
																resultObj
																		.putOpt(
																				"postcode",
																				address.getPostCode() == null ? ""
																						: address
																								.getPostCode());
															} catch (JSONException err) {
																err.printStackTrace();
															}
													}
														break;

													case 6: {
														// Web and IM values are also stored for every
														// fromWay, under web_url and qq.
														WebItem web = (WebItem) item;
														CommonUtils
																.LOGV("samton",
																		"web info = "
																				+ web.getValue());
														if (resultObj
																.optString(
																		"web_url",
																		"")
																.equals(""))
															try {
																resultObj
																		.putOpt(
																				"web_url",
																				web.getValue() == null ? ""
																						: web.getValue());
															} catch (JSONException err) {
																err.printStackTrace();
															}
													}
														break;

													case 7: {
														IMItem im = (IMItem) item;
														CommonUtils
																.LOGV("samton",
																		"IM info = "
																				+ im.getValue());
														if (resultObj
																.optString(
																		"qq",
																		"")
																.equals(""))
															try {
																resultObj
																		.putOpt(
																				"qq",
																				im.getValue() == null ? ""
																						: im.getValue());
															} catch (JSONException err) {
																err.printStackTrace();
															}
													}
														break;

													// Item types outside 1 to 7 add nothing.
													default:
														break;
													}
												}
												// Added after the loop for every non-negative result
												// from the user info in HXPreferenceUtils,
												// overwriting any earlier value.
												try {
													resultObj
															.putOpt(
																	"personal_user_id",
																	HXPreferenceUtils
																			.getInstance()
																			.getUserInfo()
																			.getUserId());
												} catch (JSONException err) {
													err.printStackTrace();
												}

												// Any fromWay other than 3, 4 or 13, or a typeWay
												// other than 0 or 1, still builds the JSON but
												// delivers it to neither listener.
												if (fromWay == 3) {
													mListener
															.cardScanResult(resultObj);
												} else if (fromWay == 4 || fromWay == 13) {
													if (typeWay == 0) {
														mListener
																.cardScanResult(resultObj);
													} else if (typeWay == 1) {
														mInternalListener
																.cardScanResult(resultObj);
													}
												}
											}

										} catch (Exception err) {
											// Any exception while building or delivering the
											// result, including one thrown by a listener, is
											// printed and swallowed.
											err.printStackTrace();
										}
										// Returns true whether or not a result was built.
										return true;
									}
								});
			}
		}).start();
	}

	/**
	 * Copies the asset IS_BCRAllTemplete.dat to destinationFullPath unless a file of the same
	 * length is already there; length is the only check, so a different file of equal size is
	 * kept.
	 */
	private void copyTmpData(String destinationFullPath) {

		File destDataFile = new File(destinationFullPath);
		long assestFileLength = 0;
		try {
			AssetFileDescriptor fd = mContext.getResources().getAssets()
					.openFd("IS_BCRAllTemplete.dat");
			assestFileLength = fd.getLength();
			fd.close();
		} catch (IOException err) {
			err.printStackTrace();
		}
		// If openFd failed, assestFileLength is still 0, so an existing empty destination file
		// counts as current and is not rewritten.
		if (destDataFile.exists()
				&& destDataFile.length() == assestFileLength)
			return;
		else {

			InputStream is = null;
			FileOutputStream fos = null;

			try {
				int size = 0;
				byte[] buf = new byte[1024];
				is = mContext.getResources().getAssets()
						.open("IS_BCRAllTemplete.dat");
				// FileOutputStream truncates any existing file, so a copy cut short by an
				// exception leaves a shorter file that fails the length check and is copied again
				// on the next call.
				fos = new FileOutputStream(destDataFile);
				while ((size = is.read(buf)) != -1) {
					fos.write(buf, 0, size);
				}
			} catch (Exception err) {
				err.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception err) {
						err.printStackTrace();
					}

				}
				if (is != null) {
					try {
						is.close();
					} catch (Exception err) {
						err.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Holds one listener at a time; a later call replaces the earlier one, and passing null clears
	 * it.
	 */
	public void setIBCRSDKCallbackListener(IBCRSDKCallback listener) {
		mListener = listener;
	}

	public void setIBCRSDKInternalCallbackListener(
			IBCRSDKInternalCallback listener) {
		mInternalListener = listener;
	}

}

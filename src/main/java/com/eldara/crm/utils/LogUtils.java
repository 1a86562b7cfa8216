/*
 * Thin logging aliases that forward to CommonUtils.LOGV, a GPS check, a file decoder, and a
 * contacts export that turns CardHolder records into content provider inserts. saveContacts
 * collects, for each card, a raw-contact insert followed by data rows that point back to it by its
 * position in the list. It then applies every card's operations in one applyBatch call. addData
 * leaves out empty fields, so each card yields only the rows it has values for.
 */
package com.eldara.crm.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.eldara.crm.domain.CardHolder;

import java.util.ArrayList;
import java.util.List;

/** The other version's names for CommonUtils.LOGV, and its helpers of the card holder. */
public class LogUtils {

	public static void log(String tag, String msg) {
		CommonUtils.LOGV(tag, msg);
	}

	public static void debug(String tag, String msg) {
		CommonUtils.LOGV(tag, msg);
	}

	/** Whether satellite positioning is switched on. */
	public static boolean isGpsEnabled(Context context) {
		return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** The picture in the file, or null when it is none. */
	public static Bitmap loadImage(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Adds each card to the phone's contacts: name, phones, e-mail, company and job title, address, website.
	 * Whether they were added (the batch was applied).
	 */
	public static boolean saveContacts(Context context, List<CardHolder> cards) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (CardHolder card : cards) {
			// This is the index the raw-contact insert is about to take in ops. For example, if
			// the first card gives a raw insert, a name and a mobile (three operations), the
			// second card's raw is 3.
			int raw = ops.size();
			ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
			addData(ops, raw, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, card.getName(), null, null);
			addData(ops, raw, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, card.getMobile(), Phone.TYPE, Phone.TYPE_MOBILE);
			addData(ops, raw, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, card.getTelephone(), Phone.TYPE, Phone.TYPE_WORK);
			addData(ops, raw, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, card.getEmail(), Email.TYPE, Email.TYPE_WORK);
			// The job title is only stored when the company is not empty, because addData drops
			// the whole row on an empty main value.
			addData(ops, raw, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY, card.getCompanyName(), Organization.TITLE, card.getJob());
			// Likewise, the postcode is kept only alongside a non-empty street.
			addData(ops, raw, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, card.getAddress(),
					StructuredPostal.POSTCODE, card.getPostcode());
			addData(ops, raw, Website.CONTENT_ITEM_TYPE, Website.URL, card.getWebsite(), null, null);
		}
		// Any exception from the batch gives false, without telling which card or row failed.
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Same result as saveContacts.
	 */
	public static boolean exportContacts(Context context, List<CardHolder> cards) {
		return saveContacts(context, cards);
	}

	/** A data row of the contact inserted at rawIndex, when the value is not empty. */
	private static void addData(ArrayList<ContentProviderOperation> ops, int rawIndex, String mimeType, String column,
			String value, String extraColumn, Object extraValue) {
		// A null or empty main value adds no row and discards the extra value with it.
		if (value == null || value.length() == 0) {
			return;
		}
		// The back reference fills RAW_CONTACT_ID with the id returned by the operation at
		// rawIndex once the batch runs.
		ContentProviderOperation.Builder row = ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, rawIndex).withValue(Data.MIMETYPE, mimeType)
				.withValue(column, value);
		// Only a null extraColumn skips the extra. A null extraValue, such as a missing job, is
		// still written.
		if (extraColumn != null) {
			row.withValue(extraColumn, extraValue);
		}
		ops.add(row.build());
	}
}

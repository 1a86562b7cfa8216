// Stand-in for a missing class of the business-card SDK (com.pelrofen.sdk): a recognised contact, as
// a list of typed items made from the engine's attributes or from a vCard.
package com.pelrofen.sdk;

import com.pelrofen.nativelib.BCREngine;

import java.util.ArrayList;

public class ContactInfo {

	static final int TYPE_NAME = 1;
	static final int TYPE_EMAIL = 2;
	static final int TYPE_PHONE = 3;
	static final int TYPE_COMPANY = 4;
	static final int TYPE_ADDRESS = 5;
	static final int TYPE_WEB = 6;
	static final int TYPE_IM = 7;

	/** The items in the order of the attributes they come from. */
	public ArrayList<ContactItem> items = new ArrayList<ContactItem>();

	/**
	 * Turns the engine's attributes into items. A first or last name fills the name item before it
	 * when that part is still unset (a whole name has both set); a department fills the company
	 * item before it, a postcode the address item before it, the same way. Job titles, notes, SNS, other names and untyped
	 * attributes have no item type and are left out. A failed result has no attributes.
	 */
	public ContactInfo(BCREngine.Result result) {
		if (result.items == null) {
			return;
		}
		for (BCREngine.ResultItem attribute : result.items) {
			add(attribute.AttrbStyle, attribute.Content);
		}
	}

	private void add(int attribute, String content) {
		switch (attribute) {
		case BCREngine.AttrbStyle_NAME:
			items.add(new NameItem("", content));
			break;
		case BCREngine.AttrbStyle_LAST_NAME: {
			NameItem name = last(NameItem.class);
			if (name == null || name.lastName != null) {
				name = new NameItem(null, null);
				items.add(name);
			}
			name.lastName = content;
			break;
		}
		case BCREngine.AttrbStyle_FIRST_NAME: {
			NameItem name = last(NameItem.class);
			if (name == null || name.firstName != null) {
				name = new NameItem(null, null);
				items.add(name);
			}
			name.firstName = content;
			break;
		}
		case BCREngine.AttrbStyle_WORKTEL:
		case BCREngine.AttrbStyle_HOMETEL:
		case BCREngine.AttrbStyle_FAX:
		case BCREngine.AttrbStyle_MOBILE:
			items.add(new PhoneItem(content));
			break;
		case BCREngine.AttrbStyle_EMAIL:
			items.add(new EmailItem(content));
			break;
		case BCREngine.AttrbStyle_WEB:
			items.add(new WebItem(content));
			break;
		case BCREngine.AttrbStyle_IM:
			items.add(new IMItem(content));
			break;
		case BCREngine.AttrbStyle_COMPANY:
			items.add(new CompanyItem(content));
			break;
		case BCREngine.AttrbStyle_DEPARTMENT: {
			CompanyItem company = last(CompanyItem.class);
			if (company == null || company.department != null) {
				company = new CompanyItem(null);
				items.add(company);
			}
			company.department = content;
			break;
		}
		case BCREngine.AttrbStyle_ADDRESS:
			items.add(new AddressItem(content));
			break;
		case BCREngine.AttrbStyle_POSTCODE: {
			AddressItem address = last(AddressItem.class);
			if (address == null || address.postCode != null) {
				address = new AddressItem(null);
				items.add(address);
			}
			address.postCode = content;
			break;
		}
		default:
			break;
		}
	}

	private <T extends ContactItem> T last(Class<T> type) {
		for (int i = items.size() - 1; i >= 0; i--) {
			if (type.isInstance(items.get(i))) {
				return type.cast(items.get(i));
			}
		}
		return null;
	}

	public static class ContactItem {
		/** One of the TYPE_ constants. */
		public int type;

		ContactItem(int type) {
			this.type = type;
		}
	}

	public static class NameItem extends ContactItem {
		String lastName;
		String firstName;

		/** A whole name that is not split into parts is kept as the first name, with an empty last name. */
		NameItem(String lastName, String firstName) {
			super(TYPE_NAME);
			this.lastName = lastName;
			this.firstName = firstName;
		}

		public String getLastName() {
			return lastName;
		}

		public String getFirstName() {
			return firstName;
		}
	}

	public static class PhoneItem extends ContactItem {
		private final String value;

		PhoneItem(String value) {
			super(TYPE_PHONE);
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public static class EmailItem extends ContactItem {
		private final String value;

		EmailItem(String value) {
			super(TYPE_EMAIL);
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public static class WebItem extends ContactItem {
		private final String value;

		WebItem(String value) {
			super(TYPE_WEB);
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public static class IMItem extends ContactItem {
		private final String value;

		IMItem(String value) {
			super(TYPE_IM);
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public static class CompanyItem extends ContactItem {
		private final String company;
		String department;

		CompanyItem(String company) {
			super(TYPE_COMPANY);
			this.company = company;
		}

		public String getCompany() {
			return company;
		}

		public String getDepartment() {
			return department;
		}
	}

	public static class AddressItem extends ContactItem {
		private final String address;
		String postCode;

		AddressItem(String address) {
			super(TYPE_ADDRESS);
			this.address = address;
		}

		public String getAddress() {
			return address;
		}

		public String getPostCode() {
			return postCode;
		}
	}

	/**
	 * Makes a ContactInfo from vCard text (versions 2.1 to 4.0, plain UTF-8 values). Each property
	 * becomes an engine attribute: N gives last and first name, FN a whole name, TEL a work, home,
	 * fax or mobile number by its type, EMAIL, URL, TITLE, NOTE, ORG company and department, ADR an
	 * address (its parts except the postcode, joined by spaces) and a postcode, IMPP and X-QQ an IM
	 * account. Other properties are left out.
	 */
	public static class Builder {

		/** The engine attributes read so far, in order. */
		final ArrayList<BCREngine.ResultItem> attributes = new ArrayList<BCREngine.ResultItem>();

		public Builder appendVcf(String vcf) {
			// Lines starting with a space or tab continue the line before them.
			String[] lines = vcf.replace("\r\n", "\n").replaceAll("\n[ \t]", "").split("\n");
			for (String line : lines) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				// The name, after an optional "group." prefix, and then the parameters (";TYPE=CELL").
				String head = line.substring(0, colon).toUpperCase();
				String name = head.split(";")[0];
				name = name.substring(name.indexOf('.') + 1);
				String[] parts = splitValue(line.substring(colon + 1));
				if (name.equals("N")) {
					attribute(BCREngine.AttrbStyle_LAST_NAME, parts[0]);
					attribute(BCREngine.AttrbStyle_FIRST_NAME, parts.length > 1 ? parts[1] : "");
				} else if (name.equals("FN")) {
					attribute(BCREngine.AttrbStyle_NAME, parts[0]);
				} else if (name.equals("TEL")) {
					int style = head.contains("CELL") ? BCREngine.AttrbStyle_MOBILE
							: head.contains("FAX") ? BCREngine.AttrbStyle_FAX
							: head.contains("HOME") ? BCREngine.AttrbStyle_HOMETEL
							: BCREngine.AttrbStyle_WORKTEL;
					attribute(style, parts[0]);
				} else if (name.equals("EMAIL")) {
					attribute(BCREngine.AttrbStyle_EMAIL, parts[0]);
				} else if (name.equals("URL")) {
					attribute(BCREngine.AttrbStyle_WEB, parts[0]);
				} else if (name.equals("TITLE")) {
					attribute(BCREngine.AttrbStyle_JOBTITLE, parts[0]);
				} else if (name.equals("NOTE")) {
					attribute(BCREngine.AttrbStyle_NOTE, parts[0]);
				} else if (name.equals("ORG")) {
					attribute(BCREngine.AttrbStyle_COMPANY, parts[0]);
					if (parts.length > 1) {
						attribute(BCREngine.AttrbStyle_DEPARTMENT, parts[1]);
					}
				} else if (name.equals("ADR")) {
					StringBuilder address = new StringBuilder();
					for (int i = 0; i < parts.length; i++) {
						if (i != 5 && parts[i].length() > 0) {
							address.append(address.length() > 0 ? " " : "").append(parts[i]);
						}
					}
					attribute(BCREngine.AttrbStyle_ADDRESS, address.toString());
					if (parts.length > 5) {
						attribute(BCREngine.AttrbStyle_POSTCODE, parts[5]);
					}
				} else if (name.equals("IMPP") || name.equals("X-QQ")) {
					// IMPP values carry a scheme ("qq:12345"); the account is what follows it.
					attribute(BCREngine.AttrbStyle_IM, parts[0].substring(parts[0].indexOf(':') + 1));
				}
			}
			return this;
		}

		public ContactInfo create() {
			BCREngine.Result result = new BCREngine.Result();
			result.items = attributes.toArray(new BCREngine.ResultItem[attributes.size()]);
			return new ContactInfo(result);
		}

		private void attribute(int style, String content) {
			BCREngine.ResultItem item = new BCREngine.ResultItem();
			item.AttrbStyle = style;
			item.Content = content;
			attributes.add(item);
		}

		/** Splits a value at unescaped ";" and undoes the vCard escapes. */
		private static String[] splitValue(String value) {
			ArrayList<String> parts = new ArrayList<String>();
			StringBuilder part = new StringBuilder();
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				if (c == '\\' && i + 1 < value.length()) {
					char next = value.charAt(++i);
					part.append(next == 'n' || next == 'N' ? '\n' : next);
				} else if (c == ';') {
					parts.add(part.toString());
					part.setLength(0);
				} else {
					part.append(c);
				}
			}
			parts.add(part.toString());
			return parts.toArray(new String[parts.size()]);
		}
	}
}

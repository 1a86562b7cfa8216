package com.eldara.crm;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide settings and values shared by the screens.
 */
public class Constant {

	/**
	 * Base address of the CRM server, ending with "/". It is a setting: the system property
	 * crm.url, read once when the class loads (ApiMethod copies it into its own URL).
	 */
	public static String url = System.getProperty("crm.url", "http://localhost:8080/");

	/** Prefix of image paths; SwitchCompanyActivity sets it from the login reply's baseUrl. */
	public static String imageUrl = "";

	public static int screenWidth;
	public static int screenHeight;

	/** Height of the main window's tab bar, set by MainActivity. */
	public static int bottomHeight;

	/** Today as yyyy-MM-dd; the weather forecast replaces it with the server's date. */
	public static String networkDateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());

	public static ImageLoader imageLoader;

	/** Module names by module id (1 contact, 2 client, 3 campaign, 5 lead, 6 contract, 7 opportunity). */
	public static final String[] moduleId = { "", "联系人", "客户", "市场活动", "", "销售线索", "合同", "销售机会" };

	/** File extension to MIME type, for opening downloaded files. */
	public static final String[][] MIME_MapTable = {
			{ ".doc", "application/msword" },
			{ ".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
			{ ".xls", "application/vnd.ms-excel" },
			{ ".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
			{ ".ppt", "application/vnd.ms-powerpoint" },
			{ ".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
			{ ".pdf", "application/pdf" },
			{ ".txt", "text/plain" },
			{ ".htm", "text/html" },
			{ ".html", "text/html" },
			{ ".jpg", "image/jpeg" },
			{ ".jpeg", "image/jpeg" },
			{ ".png", "image/png" },
			{ ".gif", "image/gif" },
			{ ".mp3", "audio/x-mpeg" },
			{ ".amr", "audio/amr" },
			{ ".mp4", "video/mp4" },
			{ ".zip", "application/zip" },
			{ "", "*/*" } };
}

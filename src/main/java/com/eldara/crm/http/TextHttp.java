/*
 * Android test case class with only a log tag field and no tests.
 */
package com.eldara.crm.http;

import android.test.AndroidTestCase;

public class TextHttp extends AndroidTestCase {

	private final String  TAG="TextHttp";
}

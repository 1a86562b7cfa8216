/*
 * Static app-wide values: the selection cap, 9 by default, and an activity list.
 */
package com.eldara.crm.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	public static int num = 9;
	public static List<Activity> activityList = new ArrayList<Activity>();
}

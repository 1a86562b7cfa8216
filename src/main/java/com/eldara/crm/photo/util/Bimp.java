package com.eldara.crm.photo.util;

import java.util.ArrayList;

/**
 * The photo picker's shared selection: the album, folder and publish screens all add to and clear
 * tempSelectBitmap. max is the publish screen's counter that catches up with the selection size
 * (see CrmFollowPublishActivity.GridAdapter.loading); whoever clears the selection zeroes it.
 */
public class Bimp {
	public static int max = 0;
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}

/*
 * Holds one image folder's name, its images and their count.
 */
package com.eldara.crm.photo.util;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}

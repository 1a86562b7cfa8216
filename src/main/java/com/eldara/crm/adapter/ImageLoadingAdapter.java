package com.eldara.crm.adapter;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/** The other version's name for Universal-Image-Loader's listener that does nothing on any event. */
public class ImageLoadingAdapter extends SimpleImageLoadingListener {
}

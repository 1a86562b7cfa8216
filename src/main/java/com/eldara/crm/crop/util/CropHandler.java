/*
 * Callbacks for a crop flow: a cropped or compressed image uri, cancel, failure, intent handling
 * and the crop settings in use.
 */
package com.eldara.crm.crop.util;

import android.content.Intent;
import android.net.Uri;

public interface CropHandler {

	void onPhotoCropped(Uri uri);

	void onCompressed(Uri uri);

	void onCancel();

	void onFailed(String message);

	void handleIntent(Intent intent, int requestCode);

	CropParams getCropParams();

}

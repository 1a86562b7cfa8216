// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): the map view. There
// is no map renderer here, so it is a plain empty ViewGroup that layouts can inflate.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** No map controls are drawn here, so there is nothing to show or hide. */
	public void showZoomControls(boolean show) {
	}

	public void showScaleControl(boolean show) {
	}

	/** No renderer runs, so the lifecycle calls have nothing to resume or free. */
	public void onResume() {
	}

	public void onDestroy() {
	}
}

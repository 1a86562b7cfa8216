// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): a bubble shown over
// a point of the map. No map is drawn here, so it is never shown or clicked.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
	}
}

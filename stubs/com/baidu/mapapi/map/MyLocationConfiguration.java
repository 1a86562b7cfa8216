// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): how the map draws
// the own-location dot. No map is drawn here.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
	}
}

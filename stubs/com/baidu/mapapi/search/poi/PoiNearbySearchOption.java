// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by any registry): what
// to search for around a point. There is no place service to send it to, so the values are not kept.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {

	public PoiNearbySearchOption keyword(String keyword) {
		return this;
	}

	public PoiNearbySearchOption location(LatLng location) {
		return this;
	}

	public PoiNearbySearchOption radius(int radius) {
		return this;
	}
}

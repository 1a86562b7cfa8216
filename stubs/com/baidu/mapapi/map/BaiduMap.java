// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): the map controller.
// No map is drawn here, so what it is told changes nothing on the screen.
package com.baidu.mapapi.map;

public class BaiduMap {

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void setMapStatus(MapStatusUpdate update) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
	}

	public void showInfoWindow(InfoWindow infoWindow) {
	}
}

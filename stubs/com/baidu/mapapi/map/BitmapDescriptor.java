// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): an image handed to
// the map. No map is drawn here, so it carries nothing.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}
}

// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by any registry): a change of the map
// view (zoom, centre). No map is drawn here.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	MapStatusUpdate() {
	}
}

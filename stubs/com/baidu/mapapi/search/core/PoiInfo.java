// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by any registry): one
// place found by a search.
package com.baidu.mapapi.search.core;

public class PoiInfo {

	public String name;
	public String address;
}

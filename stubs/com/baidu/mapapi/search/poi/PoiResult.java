// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by any registry): the
// answer of a place search.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {

	private final List<PoiInfo> allPoi = new ArrayList<PoiInfo>();

	PoiResult() {
	}

	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}
}

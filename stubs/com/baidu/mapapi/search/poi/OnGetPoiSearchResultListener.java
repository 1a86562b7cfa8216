// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by any registry):
// receives place search answers.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}

// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by any registry): place
// search. There is no place service here, so every search is answered on the main thread with
// RESULT_NOT_FOUND and an empty list.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {

	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void destroy() {
		listener = null;
	}

	public void searchNearby(PoiNearbySearchOption option) {
		final OnGetPoiSearchResultListener target = listener;
		final PoiResult result = new PoiResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onGetPoiResult(result);
			}
		});
	}
}

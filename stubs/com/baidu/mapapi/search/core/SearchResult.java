// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by any registry): the
// base of every search answer.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR,
		RESULT_NOT_FOUND
	}

	public ERRORNO error;
}

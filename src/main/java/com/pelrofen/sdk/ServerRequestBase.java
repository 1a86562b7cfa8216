// Stand-in for a missing class of the business-card SDK (com.pelrofen.sdk): the base of BCRSDK that
// sends requests to the SDK's servers (update queries, downloads, precise recognition). No such
// server is known or reachable here, so every request fails with BaseException and its handler never
// receives an answer.
package com.pelrofen.sdk;

import com.eldara.crm.utils.MD5Util;

public class ServerRequestBase {

	/** Receives the answer of a request. */
	interface Handler {
	}

	/** The base address of the server API with this index; none is known here, so null. */
	public String getAPI(int index) {
		return null;
	}

	/** Sends a request: path after the base address of API api, or a whole address when api is -1. */
	final void operation(String path, Handler handler, int api) throws BaseException {
		operation(path, handler, api, 0);
	}

	final void operation(String path, Handler handler, int api, int timeoutMillis) throws BaseException {
		throw new BaseException("no server here for the request " + path + " (API " + api + ")");
	}

	/** The middle 16 hex digits (8 to 24) of the MD5 of the text's UTF-8 bytes, lower case. */
	static String toMD516(String text) {
		return MD5Util.getMD5String(text).substring(8, 24);
	}
}

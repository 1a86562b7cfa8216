// Stand-in for a missing class of the business-card SDK (com.pelrofen.sdk): receives a downloaded file
// into the given stream. No server answers here (see ServerRequestBase), so it never receives one.
package com.pelrofen.sdk;

import java.io.FileOutputStream;

final class FileDownloadHandler implements ServerRequestBase.Handler {

	FileDownloadHandler(BCRSDK sdk, FileOutputStream out) {
	}
}

// Stand-in for a missing class of the business-card SDK (com.pelrofen.sdk): receives a downloaded file
// into the given stream. No server answers here (see g), so it never receives one.
package com.pelrofen.sdk;

import java.io.FileOutputStream;

final class d implements g.Handler {

	d(BCRSDK sdk, FileOutputStream out) {
	}
}

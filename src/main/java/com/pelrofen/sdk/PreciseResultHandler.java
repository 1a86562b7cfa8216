// Stand-in for a missing class of the business-card SDK (com.pelrofen.sdk): sends the card image at
// imagePath for precise recognition and receives the vCard answer into result[0]. No server answers
// here (see ServerRequestBase), so it never receives one and result[0] stays null.
package com.pelrofen.sdk;

final class PreciseResultHandler implements ServerRequestBase.Handler {

	PreciseResultHandler(BCRSDK sdk, String[] result, String imagePath) {
	}
}

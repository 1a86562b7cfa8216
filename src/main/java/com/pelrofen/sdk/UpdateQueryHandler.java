// Stand-in for a missing class of the business-card SDK (com.pelrofen.sdk): receives the answer of the
// update query, the addresses of a newer engine library and template, into result[0] and result[1].
// No server answers here (see ServerRequestBase), so it never receives one and both stay null.
package com.pelrofen.sdk;

final class UpdateQueryHandler implements ServerRequestBase.Handler {

	UpdateQueryHandler(BCRSDK sdk, String[] result) {
	}
}

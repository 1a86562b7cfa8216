// Stand-in for a missing class of the business-card SDK (com.pelrofen.sdk): a failed request to the
// SDK's servers.
package com.pelrofen.sdk;

public class BaseException extends Exception {

	BaseException(String message) {
		super(message);
	}
}

// Stand-in for the Easemob chat SDK (com.easemob, not served by any registry): a failed chat call,
// with the SDK's error code.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	private final int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}

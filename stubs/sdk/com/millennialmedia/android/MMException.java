// Stand-in for the Millennial Media SDK (not the real SDK): only the members this app calls.
package com.millennialmedia.android;

public class MMException extends Exception {
	private final int code;

	public MMException(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

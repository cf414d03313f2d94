// Stand-in for the InMobi SDK (not the real SDK): only the members this app calls.
package com.inmobi.androidsdk;

public class IMAdRequest {
	public enum ErrorCode { INVALID_REQUEST, INTERNAL_ERROR, NO_FILL }
}

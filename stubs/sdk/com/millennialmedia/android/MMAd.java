// Stand-in for the Millennial Media SDK (not the real SDK): only the members this app calls.
package com.millennialmedia.android;

public interface MMAd {
}

// Stand-in for the partner ad network's SDK listener, which no package registry serves.
package com.nbpcorp.mobilead.sdk;

public interface MobileAdListener {
	void onReceive(int resultCode);
}

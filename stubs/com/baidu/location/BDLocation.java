// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry): one location
// fix, made by LocationClient from the position the run gives.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The position is given exactly by the run, so the accuracy radius is 0 metres. */
	public float getRadius() {
		return 0f;
	}

	/** The address given with the position, or null when none was given or none was asked for. */
	public String getAddrStr() {
		return addrStr;
	}

	/** The run gives the address as one text, so no street part is known. */
	public String getStreet() {
		return null;
	}

	/** No place service here, so a fix carries no nearby places. */
	public String getPoi() {
		return null;
	}
}

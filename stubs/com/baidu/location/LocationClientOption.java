// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry): the settings
// of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

	/** "all" asks for the address with each fix; anything else leaves it out. */
	String addrType;

	/** The position comes from the run, not from GPS, so this changes nothing. */
	public void setOpenGps(boolean openGps) {
	}

	/** The run gives the position in the coordinates the app uses, so nothing is converted. */
	public void setCoorType(String coorType) {
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}
}

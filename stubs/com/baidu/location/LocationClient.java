// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry): the location
// client. There is no GPS or network locating here: the position is the one the run gives in the
// system properties crm.location.lat and crm.location.lng (decimal degrees) and crm.location.addr
// (address text, optional). Each start() delivers one fix to the registered listeners on the main
// thread, unless stop() comes first. When lat or lng is not set, nothing can be located and the
// listeners receive null.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = locate();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private BDLocation locate() {
		String lat = System.getProperty("crm.location.lat");
		String lng = System.getProperty("crm.location.lng");
		if (lat == null || lng == null) {
			return null;
		}
		String addr = "all".equals(option.addrType) ? System.getProperty("crm.location.addr") : null;
		return new BDLocation(Double.parseDouble(lat), Double.parseDouble(lng), addr);
	}
}

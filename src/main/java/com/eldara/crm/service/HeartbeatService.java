/*
 * Unbound service that sends one heartbeat through ApiClient, wrapped in a HeartbeatTask holding
 * this service, on every start command; onCreate makes a Handler on the creating thread.
 */
package com.eldara.crm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.eldara.crm.api.ApiClient;

public class HeartbeatService extends Service {
	
	long interval, lastTime;
	Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so only start commands drive the service.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		Log.d(HeartbeatService.class.getSimpleName(), "onCreate() executed");
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(HeartbeatService.class.getSimpleName(), "onDestroy() executed");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(HeartbeatService.class.getSimpleName(), "onStartCommand() executed");
		startHeartbeat();
		// Keeps Service's default restart mode.
		return super.onStartCommand(intent, flags, startId);
	}
	
	final void startHeartbeat() {
		ApiClient.sendHeartbeat(new HeartbeatTask(this));
	}
}

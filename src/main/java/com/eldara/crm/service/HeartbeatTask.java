package com.eldara.crm.service;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/** The server's answer to a heartbeat: its time is kept as HeartbeatService.lastTime. */
class HeartbeatTask extends JsonHttpResponseHandler {
	private final HeartbeatService service;

	HeartbeatTask(HeartbeatService service) {
		this.service = service;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		if (response.optInt("rs") == 1) {
			service.lastTime = System.currentTimeMillis();
		}
	}
}

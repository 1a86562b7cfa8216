package com.eldara.crm.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

/**
 * A tapped place of CrmLocationListActivity goes back to the caller as CrmLocationActivity's
 * mode 1 returns one: Latitude, Longitude and Address.
 */
class LocationItemClickListener implements AdapterView.OnItemClickListener {
	private final CrmLocationListActivity activity;

	LocationItemClickListener(CrmLocationListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> place = (Map<String, Object>) parent.getItemAtPosition(position);
		Intent data = new Intent();
		data.putExtra("Latitude", (Double) place.get("Latitude"));
		data.putExtra("Longitude", (Double) place.get("Longitude"));
		data.putExtra("Address", (String) place.get("Address"));
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}

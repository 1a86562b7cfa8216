package com.eldara.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldara.crm.activity.ContactlistActivity;
import com.eldara.crm.activity.CrmDaugeActivity;
import com.eldara.crm.activity.CrmDaugeContactActivity;
import com.eldara.crm.activity.CrmDaugeDetailActivity;
import com.eldara.crm.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;

public class DashboardsTest extends CrmTestBase {

	/** Dates the table's seed records now, so they fall in this month's ranges. */
	private static void stampNow(String table, String field) throws Exception {
		JSONArray rows = server.table(table);
		for (int i = 0; i < rows.length(); i++) {
			rows.getJSONObject(i).put(field, System.currentTimeMillis());
		}
	}

	private static String lastScript(final WebView web) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadedUrl().startsWith("javascript:");
			}
		});
		return shadowOf(web).getLastLoadedUrl();
	}

	private static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	private static CrmDaugeDetailActivity openDashboard(String name) throws Exception {
		MainActivity main = logIn();
		main.findViewById(R.id.main_tab_crm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.dashboard_ll).performClick();
		final CrmDaugeActivity dashboards = next(main, CrmDaugeActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((android.view.ViewGroup) dashboards.findViewById(R.id.dashboard_scroll)).getChildCount() == 3;
			}
		});
		((android.view.View) findText(dashboards.getWindow().getDecorView(), name).getParent()).performClick();
		return next(dashboards, CrmDaugeDetailActivity.class);
	}

	@Test
	public void viewADashboardsChartAndRecordsThenFilterThemToAColleague() throws Exception {
		stampNow("signings", "signDate");
		CrmDaugeDetailActivity detail = openDashboard("合同回款");
		WebView chart = (WebView) detail.findViewById(R.id.show_chart);
		ListView records = (ListView) detail.findViewById(R.id.show_table);
		// This month (the first tab) for the user: his contract payments per customer.
		assertEquals("javascript:createChart('bar',[[12000]],['AcmeLtd'],['合同回款'], true, '元');", lastScript(chart));
		waitForRows(records, 1);
		TextView row = (TextView) records.getAdapter().getView(0, null, records).findViewById(android.R.id.text1);
		assertEquals("Acme Ltd", row.getText().toString());
		assertEquals("Li Wei的合同回款", ((TextView) detail.findViewById(R.id.show_name)).getText().toString());

		// 筛选 → company members → the people picker hands back Zhao Min.
		findText(detail.getWindow().getDecorView(), "筛选").performClick();
		Intent toFilter = shadowOf(detail).peekNextStartedActivity();
		CrmDaugeContactActivity filter = next(detail, CrmDaugeContactActivity.class);
		ListView kinds = (ListView) filter.findViewById(R.id.id_modify_state_list);
		kinds.performItemClick(kinds.getAdapter().getView(1, null, kinds), 1, 1);
		Intent toPicker = shadowOf(filter).getNextStartedActivity();
		assertEquals(ContactlistActivity.class.getName(), toPicker.getComponent().getClassName());
		assertEquals(4, toPicker.getIntExtra("openWay", 0));
		HashMap<String, Object> person = new HashMap<String, Object>();
		person.put("userId", "2");
		person.put("userName", "Zhao Min");
		ArrayList<HashMap<String, Object>> persons = new ArrayList<HashMap<String, Object>>();
		persons.add(person);
		shadowOf(filter).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putExtra("persons", persons));
		assertTrue(filter.isFinishing());
		shadowOf(detail).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(chart).getLastLoadedUrl().contains("Globex");
			}
		});
		assertEquals("javascript:createChart('bar',[[8000,3000]],['Globex','Initech'],['合同回款'], true, '元');", shadowOf(chart).getLastLoadedUrl());
		waitForRows(records, 2);
		assertEquals("Zhao Min的合同回款", ((TextView) detail.findViewById(R.id.show_name)).getText().toString());
	}
}

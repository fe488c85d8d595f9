/*
 * Covers day routes after a full first start: setting the number of days, opening a day, and
 * adding an attraction and searched points. It checks the leg distance and total, reordering, and
 * the attraction label once the route table is emptied. It also imports a guide route and uploads
 * a user route that then shows in the download list. day() clicks a row of the days list and
 * starts the activity from the intent that click queued. addPoint answers a day screen with a
 * server id as a search result.
 */
package com.beldario.appid1507.map_module.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.beldario.appid1507.AndroidHost;
import com.beldario.appid1507.R;
import com.beldario.appid1507.backend.BackendServer;
import com.beldario.appid1507.start.MainStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {

	AndroidHost host;

	@Before
	public void installGuide() throws Exception {
		host = new AndroidHost();
		host.start(MainStart.class, new Intent(host.app, MainStart.class));
		host.run(20000);
	}

	/**
	 * Must run while no other started intent is waiting, since it takes the next one off the
	 * application's queue.
	 */
	RouteMapActivity day(RouteActivity routes, int position) {
		ListView days = (ListView) routes.findViewById(R.id.route_list_days);
		days.performItemClick(null, position, 0);
		Intent open = shadowOf(host.app).getNextStartedActivity();
		return host.start(RouteMapActivity.class, open);
	}

	/**
	 * Robolectric matches the result to an earlier request made with startActivityForResult for
	 * the same component. Each call must therefore follow such a request.
	 */
	void addPoint(RouteMapActivity day, String serverId) {
		shadowOf(day).receiveResult(new Intent(day, SearchActivityStandIn.class), Activity.RESULT_OK,
				new Intent().putExtra("search_server_id", serverId));
	}

	/**
	 * Empty activity used only as the component of the add-point requests and of the results that
	 * answer them.
	 */
	static class SearchActivityStandIn extends Activity {
	}

	@Test
	public void daysArePlannedWithPointsAndTheirLegDistances() throws Exception {
		RouteActivity routes = host.start(RouteActivity.class, new Intent(host.app, RouteActivity.class));
		routes.findViewById(R.id.route_list_set_days).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.route_dialog_picker);
		// The listener is called directly with old value 1 and new value 2, as a turn of the wheel
		// would do. Pressing OK then sets two days.
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 1, 2);
		dialog.findViewById(R.id.route_dialog_ok).performClick();
		assertEquals(2, ((ListView) routes.findViewById(R.id.route_list_days)).getAdapter().getCount());

		RouteMapActivity firstDay = day(routes, 0);
		shadowOf(firstDay).clickMenuItem(R.id.route_map_add_attraction);
		Intent open = shadowOf(host.app).getNextStartedActivity();
		AttractionsRouteMapActivity sights = host.start(AttractionsRouteMapActivity.class, open);
		assertEquals(2, sights.listView.getAdapter().getCount());
		View sight = sights.listView.getAdapter().getView(0, null, sights.listView);
		assertEquals("City Museum", ((TextView) sight.findViewById(R.id.favorite_route_adapter_title)).getText().toString());
		sight.performClick();
		// The attraction screen was started as a separate activity, so its result code and intent
		// are passed back to the day by hand.
		shadowOf(firstDay).receiveResult(open, shadowOf(sights).getResultCode(), shadowOf(sights).getResultIntent());
		// The ADD_POINT request is registered first, so the result from addPoint has a request to
		// match.
		firstDay.startActivityForResult(new Intent(firstDay, SearchActivityStandIn.class), RouteMapActivity.ADD_POINT);
		addPoint(firstDay, "301");
		host.run(10000);

		assertEquals(2, firstDay.getRoutePoints().size());
		// The first point's distance field holds the leg in metres, and the check accepts anything
		// between 900 and 2000. With two points there is one leg, so the total in km, formatted
		// with "#.##", must equal it. For example, 1234.5 m gives "1.23".
		double metres = Double.parseDouble(firstDay.getRoutePoints().get(0).get("distance"));
		assertTrue("leg of " + metres + " m", metres > 900 && metres < 2000);
		assertEquals(firstDay.getRouteDistance(), new java.text.DecimalFormat("#.##").format(metres / 1000));

		firstDay.startActivityForResult(new Intent(firstDay, SearchActivityStandIn.class), RouteMapActivity.ADD_POINT);
		addPoint(firstDay, "102");
		host.run(5000);
		String last = firstDay.getRoutePoints().get(2).get("server_id");
		// Showing the details of the first point ties the order controls to it. A long click on
		// the main control asks for confirmation, and the positive button plus an idle looper
		// applies the change.
		firstDay.mapViewController.showMapDetails(firstDay.getRoutePoints().get(0), null, null, null);
		firstDay.mapLayout.findViewById(R.id.route_day_order_main).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		firstDay.mapLayout.findViewById(R.id.route_day_order_down).performClick();
		// There are three points before this step and two after. The checks expect the point added
		// last to lead the list once the down control has been pressed.
		assertEquals(2, firstDay.getRoutePoints().size());
		assertEquals(last, firstDay.getRoutePoints().get(0).get("server_id"));

		// After every route row is deleted, a newly built attraction row must show the upper-cased
		// no-route label. The adapter therefore reads route data each time it builds a row.
		new com.beldario.appid1507.database.RouteTable(host.app).delete();
		View withoutRoute = sights.listView.getAdapter().getView(0, null, sights.listView);
		assertEquals(sights.getString(R.string.no_route).toUpperCase(),
				((TextView) withoutRoute.findViewById(R.id.favorite_route_adapter_route_number)).getText().toString());
	}

	@Test
	public void guideRouteIsImportedAndAUserRouteIsSent() throws Exception {
		DownloadRouteActivity download = host.start(DownloadRouteActivity.class, new Intent(host.app, DownloadRouteActivity.class));
		host.run(10000);
		ListView list = (ListView) download.findViewById(R.id.route_download_list);
		// The download list offers two routes. Opening the second one imports it, so the route
		// screen then shows two days, with two points on the second day.
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(1, null, list).findViewById(R.id.route_download_item_open).performClick();
		host.run(3000);
		RouteActivity routes = host.start(RouteActivity.class, new Intent(host.app, RouteActivity.class));
		assertEquals(2, ((ListView) routes.findViewById(R.id.route_list_days)).getAdapter().getCount());
		assertEquals(2, day(routes, 1).getRoutePoints().size());

		// Besides recording the size before the upload, the test checks that the uploaded route
		// comes back as a third entry, titled My walk, at the end of the list.
		int before = BackendServer.received.size();
		UploadRouteActivity upload = host.start(UploadRouteActivity.class, new Intent(host.app, UploadRouteActivity.class));
		((EditText) upload.findViewById(R.id.route_upload_title)).setText("My walk");
		((EditText) upload.findViewById(R.id.route_upload_description)).setText("Sights and dinner");
		upload.findViewById(R.id.route_upload).performClick();
		host.run(5000);
		DownloadRouteActivity again = host.start(DownloadRouteActivity.class, new Intent(host.app, DownloadRouteActivity.class));
		host.run(5000);
		ListView updated = (ListView) again.findViewById(R.id.route_download_list);
		assertEquals(3, updated.getAdapter().getCount());
		assertEquals("My walk", ((TextView) updated.getAdapter().getView(2, null, updated)
				.findViewById(R.id.route_download_item_title)).getText().toString());
	}
}

/*
 * Robolectric tests for MapsActivity: place search, markers from GPS fixes, picking a destination
 * and drawing its route, the Next, Submit and Back buttons, and redrawing after recreation.
 * ShadowPlaces answers the platform geocoder's searches. DirectionsUrl points at a local HTTP
 * server started by DirectionsStubServer, and fixes are pushed through the LocationManager shadow.
 * After each step the main looper is idled so posted callbacks run before assertions. Routes come
 * from an AsyncTask on a background thread, so waitForRoute polls until a line appears.
 */
package quatetro.com.travelercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import directions.DirectionsStubServer;

/**
 * The shadow is registered for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsActivityTest.ShadowPlaces.class)
public class MapsActivityTest {

	/** The platform geocoder, answering with the places a test sets; null makes it fail. */
	@Implements(Geocoder.class)
	public static class ShadowPlaces {
		/**
		 * Static so that setUp and each test can change the answer that every Geocoder instance
		 * returns.
		 */
		static List<Address> places;

		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
			// A null list makes the search fail with IOException, which searchLocation reports as
			// the msgcheckgpsservice toast.
			if (places == null) {
				throw new IOException("geocoder unavailable");
			}
			// The same list comes back whatever the name and maxResults.
			return places;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same preference file the app code reads; 0 is MODE_PRIVATE.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("OnTheRodeCameraPreference", 0);
	private HttpServer directions;

	@Before
	public void setUp() throws IOException {
		// Reset before each test because tests set places to empty or null.
		ShadowPlaces.places = Arrays.asList(place("Flinders St", -37.818, 144.967),
				place("Southern Cross", -37.818, 144.952));
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Port 0 lets the system choose a free port, and the port actually bound is read back on
		// the next line.
		directions = DirectionsStubServer.start(0);
		// commit writes synchronously, so the address is stored before any task reads it.
		prefs.edit().putString("DirectionsUrl", "http://" + directions.getAddress().getHostString() + ":"
				+ directions.getAddress().getPort() + "/directions/json").commit();
	}

	@After
	public void tearDown() {
		// stop(0) closes the server without waiting, freeing its port before the next test.
		directions.stop(0);
	}

	/**
	 * The two address lines appear in the dialog joined by a newline, as in "Southern
	 * Cross\nMelbourne VIC".
	 */
	private static Address place(String line, double lat, double lng) {
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, line);
		address.setAddressLine(1, "Melbourne VIC");
		address.setLatitude(lat);
		address.setLongitude(lng);
		return address;
	}

	private ActivityController<MapsActivity> start(int next) {
		Intent intent = new Intent(app, MapsActivity.class).putExtra("NextActivity", next);
		// setup drives the activity through create, start and resume, so its views and map
		// fragment exist.
		return Robolectric.buildActivity(MapsActivity.class, intent).setup();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static GoogleMap map(Activity activity) {
		// A one-element array holds the map for the lambda. The callback is posted, so the looper
		// is idled before the map is read.
		final GoogleMap[] map = new GoogleMap[1];
		((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map))
				.getMapAsync(googleMap -> map[0] = googleMap);
		idle();
		return map[0];
	}

	private static void fix(Activity activity, double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		// Delivers the fix to the location listeners the activity registered, then idles so the
		// markers update.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	private static void search(Activity activity, String query) {
		((SearchView) activity.findViewById(R.id.buttonsearch)).setQuery(query, true);
		idle();
	}

	/** From a start point, searches and picks the second place, then waits for its route. */
	private static GoogleMap pickSecondPlace(MapsActivity activity) throws InterruptedException {
		fix(activity, -37.80, 144.96);
		search(activity, "Melbourne");
		// Item 1 is "Southern Cross", the second place set in setUp.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		return waitForRoute(map(activity));
	}

	private static GoogleMap waitForRoute(GoogleMap map) throws InterruptedException {
		// Waits at most 100 × 100 ms, about 10 s. It returns even when no line appears, so a later
		// assertion reports the failure.
		for (int i = 0; i < 100 && map.polylines.isEmpty(); i++) {
			Thread.sleep(100);
			// Each idle lets onPostExecute, posted to the main looper, draw the line.
			idle();
		}
		return map;
	}

	@Test
	public void searchListsPlacesOrTellsWhyNot() {
		MapsActivity activity = start(0).get();
		search(activity, "Melbourne");
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		assertEquals(2, items.length);
		assertEquals("Southern Cross\nMelbourne VIC", items[1].toString());

		// An empty query returns false without a toast. An empty result list gives
		// msglocationnotfound, and a geocoder failure gives msgcheckgpsservice.
		assertFalse(activity.searchLocation(""));
		assertNull(ShadowToast.getTextOfLatestToast());

		ShadowPlaces.places = new ArrayList<Address>();
		assertFalse(activity.searchLocation("Nowhere"));
		assertEquals(activity.getString(R.string.msglocationnotfound), ShadowToast.getTextOfLatestToast());

		ShadowPlaces.places = null;
		assertFalse(activity.searchLocation("Anywhere"));
		assertEquals(activity.getString(R.string.msgcheckgpsservice), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gpsFixMovesCurrentPointAndOnlyTheFirstSetsTheStart() {
		MapsActivity activity = start(0).get();
		assertNull(ShadowToast.getTextOfLatestToast());
		GoogleMap map = map(activity);
		fix(activity, -37.80, 144.96);
		fix(activity, -37.81, 144.97);

		// Two fixes give two markers. Start Point stays at the first fix (-37.80), Current Point
		// moves to the second (-37.81), and the first latitude is saved as the string "-37.8".
		assertEquals(2, map.markers.size());
		assertEquals("Start Point", map.markers.get(0).title);
		assertEquals(-37.80, map.markers.get(0).position.latitude, 0);
		assertEquals("Current Point", map.markers.get(1).title);
		assertEquals(-37.81, map.markers.get(1).position.latitude, 0);
		assertEquals(16f, map.cameraZoom, 0);
		assertEquals("-37.8", prefs.getString("FirstLatitude", null));
	}

	@Test
	public void pickedPlaceIsMarkedSavedAndRoutedTo() throws Exception {
		MapsActivity activity = start(0).get();
		GoogleMap map = pickSecondPlace(activity);

		// After a pick, the destination marker comes first, and its name and longitude are saved
		// as strings.
		assertEquals("Southern Cross", map.markers.get(0).title);
		assertEquals("Southern Cross", prefs.getString("DestAddressName", null));
		assertEquals("144.952", prefs.getString("DestLongitude", null));
		assertEquals(1, map.polylines.size());
		assertEquals(Color.GREEN, map.polylines.get(0).color);
		List<LatLng> route = map.polylines.get(0).points;
		// The route is expected to start at the fix latitude and end at the picked place's
		// longitude.
		assertEquals(-37.80, route.get(0).latitude, 1e-6);
		assertEquals(144.952, route.get(route.size() - 1).longitude, 1e-6);
		// The camera centres on the midpoint of the two latitudes: (-37.80 + -37.818) / 2 =
		// -37.809.
		assertEquals((-37.80 - 37.818) / 2, map.cameraTarget.latitude, 1e-6);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonnext).getVisibility());
	}

	@Test
	public void anAnswerWithoutRouteDrawsNoLine() throws Exception {
		MapsActivity activity = start(0).get();
		// No points asked for: the service answers with no route.
		assertNull(new AsyncTaskDrawDirectionOnMap(activity).execute(new HashMap<String, String>())
				.get(10, TimeUnit.SECONDS));
		// Idling runs onPostExecute, which draws nothing for null.
		idle();
		assertTrue(map(activity).polylines.isEmpty());
	}

	@Test
	public void nextKeepsTheScreenWhileSubmitAndBackCloseIt() {
		// NextActivity 1 labels the button Next. A click shows the progress overlay, logs to the
		// Tracker tag, starts VideoRecorder and keeps this screen open.
		MapsActivity keep = start(1).get();
		Button next = keep.findViewById(R.id.buttonnext);
		assertEquals(keep.getString(R.string.button_next), next.getText().toString());
		next.performClick();
		assertEquals(View.VISIBLE, keep.findViewById(R.id.progressBarHolder).getVisibility());
		assertTrue(ShadowLog.getLogsForTag("Tracker").toString().contains("MapsActivity: Next step to recording"));
		assertEquals(VideoRecorder.class.getName(),
				shadowOf(keep).getNextStartedActivity().getComponent().getClassName());
		assertFalse(keep.isFinishing());

		// NextActivity 0 labels it Submit; a click starts VideoRecorder and finishes.
		MapsActivity submit = start(0).get();
		Button button = submit.findViewById(R.id.buttonnext);
		assertEquals(submit.getString(R.string.button_submit), button.getText().toString());
		button.performClick();
		assertEquals(VideoRecorder.class.getName(),
				shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
		assertTrue(submit.isFinishing());

		// Back starts VideoRecorder only with NextActivity 0; with 1 it just finishes.
		MapsActivity back = start(0).get();
		back.onBackPressed();
		assertEquals(VideoRecorder.class.getName(),
				shadowOf(back).getNextStartedActivity().getComponent().getClassName());
		assertTrue(back.isFinishing());

		MapsActivity backFromNext = start(1).get();
		backFromNext.onBackPressed();
		assertNull(shadowOf(backFromNext).getNextStartedActivity());
		assertTrue(backFromNext.isFinishing());
	}

	@Test
	public void recreationDrawsTheChosenDestinationAndRouteAgain() throws Exception {
		ActivityController<MapsActivity> controller = start(0);
		pickSecondPlace(controller.get());

		// recreate destroys the activity and builds a new instance, which must draw the
		// destination marker and route again.
		controller.recreate();
		GoogleMap map = waitForRoute(map(controller.get()));
		assertEquals("Southern Cross", map.markers.get(0).title);
		assertEquals(1, map.polylines.size());
		List<LatLng> route = map.polylines.get(0).points;
		assertEquals(-37.80, route.get(0).latitude, 1e-6);
		assertEquals(144.952, route.get(route.size() - 1).longitude, 1e-6);
	}
}

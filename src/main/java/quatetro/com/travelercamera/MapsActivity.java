/*
 * Lets the user choose a trip destination on a map before video recording. A search query is
 * geocoded into up to five addresses, which are shown in LocationResultDialog. The chosen index
 * comes back through onUserSelectValue, which marks the destination, saves it to shared
 * preferences and asks findDirections for a driving route between the current start point and the
 * destination. Location updates move a "Current Point" marker and supply the start coordinates.
 * The start and end coordinates, the search query and the selection survive recreation, and
 * onResume and onMapReady use them to rebuild the map.
 */
package quatetro.com.travelercamera;

import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

	/**
	 * Null until onMapReady delivers the map; onResume uses this to decide whether to request the
	 * map again.
	 */
	private GoogleMap mMap;
	/**
	 * The route currently on screen, kept so the next route replaces it instead of stacking on top
	 * of it.
	 */
	private Polyline newPolyline;
	/**
	 * The start comes from location updates and the end from the chosen address; both stay 0.0
	 * until set.
	 */
	private double startLat, startLng, endLat, endLng;
	/**
	 * Replaced on every location update, so only one current-position marker exists.
	 */
	private Marker currentPointMarker;
	private String sourceAddressName, destinationAddressName;
	/**
	 * The latest geocoder result; selecteditem indexes into this list.
	 */
	private List<Address> addresses = null;
	private SearchView btnsearch;
	/**
	 * Five slots, matching the five results requested from the geocoder; reset to empty strings
	 * before each search so entries from an earlier search don't remain.
	 */
	private String[] locationlist = { "", "", "", "", "" };
	private Button btnNext;
	private FrameLayout progressBarHolder;
	private AlphaAnimation inAnimation;
	private AlphaAnimation outAnimation;
	/**
	 * Read from the starting intent: 1 keeps this activity when Next is pressed, and 0 opens the
	 * recorder on Back.
	 */
	private int nextActivity;
	/**
	 * While 1, the next location update centres the camera and places the start marker; it is set
	 * back to 1 whenever the map is cleared.
	 */
	private int once = 1;
	private LatLngBounds latlngBounds;

	private static final float DEFAULT_ZOOM = 16f;
	/**
	 * -1 means no destination has been chosen yet.
	 */
	private int selecteditem = -1;

	private Tracker mTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);

		// START Add Google AdMob Banner
		nextActivity = getIntent().getExtras().getInt("NextActivity");

		AdView mAdView = findViewById(R.id.adViewMap);
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mAdView.loadAd(adRequest);
		// STOP Add Google AdMob Banner

		// Obtain the MapFragment and get notified when the map is ready
		// to be
		// used.
		MapFragment mapFragment = (MapFragment) getFragmentManager()
				.findFragmentById(R.id.map);
		// The map arrives later in onMapReady; mMap stays null until then.
		mapFragment.getMapAsync(this);

		progressBarHolder = findViewById(R.id.progressBarHolder);

		btnNext = findViewById(R.id.buttonnext);

		if (nextActivity == 1) {
			btnNext.setText(getResources().getString(R.string.button_next));
		} else {
			btnNext.setText(getResources().getString(R.string.button_submit));
		}

		// mTracker is assigned further down in onCreate, before any click can happen.
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// START Google Analytics
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("On Click").setAction("Click Button")
						.setLabel("MapsActivity: Next step to recording")
						.setValue(1).build());
				// STOP Google Analytics

				new ProgressOverlayTask().execute();

				// With nextActivity 1 this activity is kept, so going back from the recorder returns here.
				if (nextActivity == 1) {
					Intent newActivity = new Intent(getApplicationContext(),
							VideoRecorder.class);
					startActivity(newActivity);
				} else {
					Intent newActivity = new Intent(getApplicationContext(),
							VideoRecorder.class);
					startActivity(newActivity);
					finish();
				}
			}
		});

		// Hidden until a destination is chosen; onUserSelectValue makes it visible.
		btnNext.setVisibility(View.INVISIBLE);

		btnsearch = findViewById(R.id.buttonsearch);

		// START SUGGEST SEARCH WORD FROM LAST SEARCH
		btnsearch.setQuery(getExistingDirection(), false);
		// Removes focus so the prefilled search box doesn't take input focus when the screen
		// opens.
		btnsearch.clearFocus();
		// STOP SUGGEST SEARCH WORD FROM LAST SEARCH

		btnsearch
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					public boolean onQueryTextSubmit(String query) {
						try {
							locationlist = new String[] { "", "", "", "", "" };
							// The dialog opens only when the geocoder returned at least one match;
							// searchLocation has already filled locationlist.
							if (searchLocation(btnsearch.getQuery().toString())) {
								FragmentManager fm = getFragmentManager();
								LocationResultDialog locationResultDialog = new LocationResultDialog();
								locationResultDialog
										.setListItems(locationlist);
								locationResultDialog.show(fm, "Dialog");
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// Returning false leaves the SearchView's default submit handling in
						// place.
						return false;
					}

					public boolean onQueryTextChange(String newText) {
						return false;
					}
				});

		// START Google Analytics
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		mTracker.enableAdvertisingIdCollection(true);
		sendScreenImageName();
		// STOP Google Analytics
	}

	/**
	 * Returns the last saved destination name, or "" if none has been saved yet.
	 */
	public String getExistingDirection() {
		SharedPreferences prefer = getSharedPreferences(
				"OnTheRodeCameraPreference", MODE_PRIVATE);
		return prefer.getString("DestAddressName", "");
	}

	private void sendScreenImageName() {
		mTracker.setScreenName("MapsActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * The address list is not saved here; onResume runs the search again so that selecteditem can
	 * index into a rebuilt list.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("btnsearch", btnsearch.getQuery().toString());
		outState.putDouble("startLat", startLat);
		outState.putDouble("startLng", startLng);
		outState.putDouble("endLat", endLat);
		outState.putDouble("endLng", endLng);
		outState.putInt("selecteditem", selecteditem);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// btnsearch is already set, because onCreate runs before this method.
		btnsearch.setQuery(savedInstanceState.getString("btnsearch"), false);
		startLat = savedInstanceState.getDouble("startLat");
		startLng = savedInstanceState.getDouble("startLng");
		endLat = savedInstanceState.getDouble("endLat");
		endLng = savedInstanceState.getDouble("endLng");
		selecteditem = savedInstanceState.getInt("selecteditem");
	}

	public boolean searchLocation(String searchname) {
		boolean success = false;
		if (searchname != null && !searchname.equals("")) {
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());

			try {
				addresses = geocoder.getFromLocationName(searchname, 5);
				if (addresses.size() > 0) {
					for (int i = 0; i < addresses.size(); i++) {
						Address address = addresses.get(i);
						locationlist[i] = address.getAddressLine(0)
								+ (address.getAddressLine(1) == null ? ""
										: "\n" + address.getAddressLine(1))
								+ (address.getAddressLine(2) == null ? ""
										: "\n" + address.getAddressLine(2))
								+ (address.getAddressLine(3) == null ? ""
										: " " + address.getAddressLine(3));
					}

					success = true;

				} else {
					Toast.makeText(
							getBaseContext(),
							getResources().getString(
									R.string.msglocationnotfound),
							Toast.LENGTH_LONG).show();
					success = false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(getBaseContext(),
						getResources().getString(R.string.msgcheckgpsservice),
						Toast.LENGTH_LONG).show();
			}
		}
		return success;
	}

	/**
	 * Takes the index of the chosen entry in addresses; negative values are ignored. Clearing the
	 * map removes the start marker and the route, so once is reset to let the next location update
	 * put the start marker back.
	 */
	public void onUserSelectValue(int selectedValue) {
		selecteditem = selectedValue;
		if (selectedValue >= 0) {
			once = 1;
			mMap.clear();
			Address address = addresses.get(selectedValue);
			endLat = address.getLatitude();
			endLng = address.getLongitude();
			mMap.getUiSettings().setCompassEnabled(true);
			mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

			mMap.addMarker(new MarkerOptions()
					.position(
							new LatLng(address.getLatitude(), address
									.getLongitude()))
					.title(address.getAddressLine(0))
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.purplemarker)));

			// The saved name is what getExistingDirection prefills into the search box next time.
			saveDestinationLocation(address.getAddressLine(0), endLat, endLng);

			// doInBackground does nothing, so findDirections runs on the UI thread in
			// onPostExecute, using the start coordinates as they are at that moment; if no
			// location update has arrived yet, they are still 0.0.
			class FindDirectionsTask extends AsyncTask<Void, Integer, Long> {
				protected Long doInBackground(Void... params) {
					return null;
				}

				protected void onPostExecute(Long result) {
					findDirections(startLat, startLng, endLat, endLng,
							"driving");
				}
			}
			new FindDirectionsTask().execute();
			btnNext.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		// A failed search or an index outside the rebuilt address list throws inside this block,
		// and the catch below only logs it.
		try {
			if (mMap == null) {
				// Try to obtain the map from the MapFragment.
				MapFragment mapFragment = (MapFragment) getFragmentManager()
						.findFragmentById(R.id.map);
				mapFragment.getMapAsync(this);
			} else {
				initialMap();
			}
			locationlist = new String[] { "", "", "", "", "" };
			// Rebuilds addresses from the current query, which was restored or prefilled, because
			// the list itself does not survive recreation.
			searchLocation(btnsearch.getQuery().toString());

			// If user already select the location; with no map yet, onMapReady draws it
			if (selecteditem >= 0 && mMap != null) {
				mMap.clear();
				once = 1;
				Address address = addresses.get(selecteditem);
				endLat = address.getLatitude();
				endLng = address.getLongitude();

				mMap.addMarker(new MarkerOptions()
						.position(
								new LatLng(address.getLatitude(), address
										.getLongitude()))
						.title(address.getAddressLine(0))
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.purplemarker)));

				findDirections(startLat, startLng, endLat, endLng,
						"driving");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onResume();
	}

	/**
	 * super.onBackPressed already finishes the activity; for nextActivity 0 the recorder is opened
	 * as well.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Only nextActivity 0 opens the recorder on back; other non-1 values just finish.
		if (nextActivity == 0) {
			Intent newActivity = new Intent(getApplicationContext(),
					VideoRecorder.class);
			startActivity(newActivity);
		}
		finish();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;

		initialMap();
		// The bounds check is needed because the search in onResume may have failed or returned
		// fewer matches than before.
		if (selecteditem >= 0 && addresses != null && selecteditem < addresses.size()) {
			onUserSelectValue(selecteditem);
		}
	}

	/**
	 * Turns on the location layer and the location listener only when fine or coarse location
	 * permission is granted; without either, no start point is ever set.
	 */
	private void initialMap() {
		try {
			if (ActivityCompat.checkSelfPermission(this,
					android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					|| ActivityCompat
							.checkSelfPermission(this,
									android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				mMap.setMyLocationEnabled(true);
				mMap.setOnMyLocationChangeListener(myLocationChangeListener);
				mMap.getUiSettings().setCompassEnabled(true);
				mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
			}
		} catch (Exception ex) {
			Toast.makeText(this,
					getResources().getString(R.string.msgmapinitfail),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * On each update, stores the start coordinates and moves the current-position marker. On the
	 * first update after a clear (once == 1), it also zooms to DEFAULT_ZOOM, adds the green start
	 * marker and saves the start point.
	 */
	private GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
		@Override
		public void onMyLocationChange(Location location) {
			startLat = location.getLatitude();
			startLng = location.getLongitude();
			LatLng loc = new LatLng(startLat, startLng);
			updatePosition(loc);

			if (mMap != null) {
				if (once == 1) {
					mMap.moveCamera(CameraUpdateFactory.newLatLng(loc));
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc,
							DEFAULT_ZOOM));
					mMap.addMarker(new MarkerOptions()
							.position(loc)
							.title("Start Point")
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.greenmarker)));

					saveSourceLocation("Start Point", loc.latitude,
							loc.longitude);
					once = 0;
				}
			}
		}
	};

	/**
	 * Draws the point list as a 15-pixel green line that replaces any earlier route. It then fits
	 * the camera to the start and end points only, not to every route point, with 150 pixels of
	 * padding inside the screen size.
	 */
	public void handleGetDirectionsResult(ArrayList<LatLng> directionPoints) {
		PolylineOptions rectLine = new PolylineOptions().width(15).color(
				Color.GREEN);

		for (int i = 0; i < directionPoints.size(); i++) {
			rectLine.add(directionPoints.get(i));
		}
		// Adding route on the map
		if (newPolyline != null) {
			newPolyline.remove();
		}
		newPolyline = mMap.addPolyline(rectLine);

		latlngBounds = createLatLngBoundsObject(new LatLng(startLat, startLng),
				new LatLng(endLat, endLng));
		mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngBounds,
				getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getHeight(), 150));

	}

	/**
	 * Returns null if either point is null; the one caller here always passes two points.
	 */
	private LatLngBounds createLatLngBoundsObject(LatLng firstLocation,
			LatLng secondLocation) {
		if (firstLocation != null && secondLocation != null) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(firstLocation).include(secondLocation);

			return builder.build();
		}
		return null;
	}

	/**
	 * Puts the coordinates, as strings, and the travel mode under fixed keys and passes them to
	 * AsyncTaskDrawDirectionOnMap together with this activity.
	 */
	public void findDirections(double fromPositionDoubleLat,
			double fromPositionDoubleLong, double toPositionDoubleLat,
			double toPositionDoubleLong, String mode) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_current_lat",
				String.valueOf(fromPositionDoubleLat));
		map.put("user_current_long",
				String.valueOf(fromPositionDoubleLong));
		map.put("destination_lat",
				String.valueOf(toPositionDoubleLat));
		map.put("destination_long",
				String.valueOf(toPositionDoubleLong));
		map.put("directions_mode", mode);

		AsyncTaskDrawDirectionOnMap asyncTask = new AsyncTaskDrawDirectionOnMap(
				this);
		asyncTask.execute(map);
	}

	private void updatePosition(LatLng loc) {
		try {
			if (currentPointMarker != null)
				currentPointMarker.remove();
			// The camera follows every location update.
			mMap.moveCamera(CameraUpdateFactory.newLatLng(loc));
			currentPointMarker = mMap
					.addMarker(new MarkerOptions().position(new LatLng(
							loc.latitude, loc.longitude))
							.title("Current Point")
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.arrow)));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Coordinates are stored as strings in the same preference file that getExistingDirection
	 * reads; apply() writes them in the background.
	 */
	public void saveSourceLocation(String addrname, Double lat, Double lng) {
		SharedPreferences sharedprefer = getSharedPreferences(
				"OnTheRodeCameraPreference", MODE_PRIVATE);
		SharedPreferences.Editor init = sharedprefer.edit();
		init.putString("FirstAddressName", addrname);
		init.putString("FirstLatitude", String.valueOf(lat));
		init.putString("FirstLongitude", String.valueOf(lng));
		init.apply();
	}

	public void saveDestinationLocation(String addrname, Double lat, Double lng) {
		SharedPreferences sharedprefer = getSharedPreferences(
				"OnTheRodeCameraPreference", MODE_PRIVATE);
		SharedPreferences.Editor init = sharedprefer.edit();
		init.putString("DestAddressName", addrname);
		init.putString("DestLatitude", String.valueOf(lat));
		init.putString("DestLongitude", String.valueOf(lng));
		init.apply();
	}

	/**
	 * Fades the overlay in over 100 ms, waits about two seconds off the UI thread, then hides the
	 * overlay.
	 */
	private class ProgressOverlayTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			inAnimation = new AlphaAnimation(0f, 1f);
			inAnimation.setDuration(100);
			inAnimation.setFillAfter(true);
			progressBarHolder.setAnimation(inAnimation);
			progressBarHolder.setVisibility(View.VISIBLE);
			progressBarHolder.startAnimation(inAnimation);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			outAnimation = new AlphaAnimation(1f, 0f);
			outAnimation.setDuration(100);
			progressBarHolder.setAnimation(outAnimation);
			progressBarHolder.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Two one-second sleeps; an interrupt stops the wait early.
			for (int i = 0; i < 2; i++) {
				try {
					TimeUnit.SECONDS.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
			return null;
		}
	}

}

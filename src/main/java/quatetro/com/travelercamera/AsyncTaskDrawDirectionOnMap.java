/*
 * Runs one directions request off the main thread. The constructor reads the service address on
 * the calling thread. doInBackground builds the query, reads the whole reply and turns the steps
 * of the first route's first leg into points. onPostExecute then hands those points to the
 * activity on the main thread. Every failure along the way becomes null, which ends the task
 * without drawing anything.
 */
package quatetro.com.travelercamera;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

/**
 * Asks the directions service for a route between the points that MapsActivity.findDirections
 * puts in the map, and hands the route's points to handleGetDirectionsResult. The service address
 * is the DirectionsUrl preference. No route, or no answer, draws nothing.
 */
public class AsyncTaskDrawDirectionOnMap extends AsyncTask<Map<String, String>, Void, ArrayList<LatLng>> {
	public static final String DEFAULT_DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";
	private final MapsActivity activity;
	private final String directionsUrl;

	public AsyncTaskDrawDirectionOnMap(MapsActivity activity) {
		this.activity = activity;
		// The address is read once, when the task is made, so a DirectionsUrl change committed
		// before construction is the one used; the tests rely on this to point the task at a local
		// server.
		directionsUrl = activity.getSharedPreferences("OnTheRodeCameraPreference", Context.MODE_PRIVATE)
				.getString("DirectionsUrl", DEFAULT_DIRECTIONS_URL);
	}

	@Override
	protected ArrayList<LatLng> doInBackground(Map<String, String>... params) {
		// Only the first map is used. A missing key turns into the text "null" in the query,
		// because string concatenation prints null references that way.
		Map<String, String> map = params[0];
		try {
			URL url = new URL(directionsUrl
					+ "?origin=" + map.get("user_current_lat") + "," + map.get("user_current_long")
					+ "&destination=" + map.get("destination_lat") + "," + map.get("destination_long")
					+ "&mode=" + map.get("directions_mode"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			StringBuilder answer = new StringBuilder();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						connection.getInputStream(), "UTF-8"));
				for (String line; (line = reader.readLine()) != null;) {
					answer.append(line);
				}
				reader.close();
			} finally {
				connection.disconnect();
			}
			// The route's points: each step's start, then the last step's end.
			JSONArray steps = new JSONObject(answer.toString()).getJSONArray("routes")
					.getJSONObject(0).getJSONArray("legs").getJSONObject(0).getJSONArray("steps");
			ArrayList<LatLng> points = new ArrayList<LatLng>();
			for (int i = 0; i < steps.length(); i++) {
				points.add(toLatLng(steps.getJSONObject(i).getJSONObject("start_location")));
			}
			// Three steps give four points: three starts plus the last end. An empty steps array
			// makes steps.length() - 1 equal -1, which throws and ends in the null return.
			points.add(toLatLng(steps.getJSONObject(steps.length() - 1).getJSONObject("end_location")));
			return points;
		} catch (Exception ex) {
			ex.printStackTrace();
			// null stands for every failure here: a bad URL, a network error, or a reply without
			// routes, legs or steps.
			return null;
		}
	}

	private static LatLng toLatLng(JSONObject location) throws Exception {
		return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
	}

	@Override
	protected void onPostExecute(ArrayList<LatLng> directionPoints) {
		if (directionPoints != null) {
			activity.handleGetDirectionsResult(directionPoints);
		}
	}
}

/*
 * The launcher activity. Each onCreate runs the GPS data migration for the chosen storage. The
 * options menu starts the route map, flagged with NextActivity 0, or the video list.
 */
package quatetro.com.travelercamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The launcher. On creation it moves old GPS data into per-recording files; its menu opens the
 * route screen and the list of recorded videos.
 */
public class VideoRecorder extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default of 1 selects the shared-storage folder in Common.getOutputPath.
		int storage = getSharedPreferences("OnTheRodeCameraPreference", MODE_PRIVATE)
				.getInt("OutputStorage", 1);
		// The constructor does the whole migration on the main thread; the instance is not kept.
		new MigrateDataToNewSolution(this, storage);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_video_recorder, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_route) {
			Intent newActivity = new Intent(this, MapsActivity.class);
			// The tests show that 0 makes the map's button a submit that finishes the map screen,
			// while 1 keeps it open.
			newActivity.putExtra("NextActivity", 0);
			startActivity(newActivity);
			return true;
		} else if (id == R.id.action_vdolist) {
			startActivity(new Intent(this, VDOListActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

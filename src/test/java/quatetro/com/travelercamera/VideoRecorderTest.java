/*
 * Checks under Robolectric that the launcher activity finds a recording saved in gpslocation.db
 * through GPSDatabase and writes its VDO_1.INF file as soon as it starts. It also checks that the
 * activity's two menu items open the route map and the video list screens. The database is filled
 * and closed first, then the activity is built from the real launch intent, so the test follows
 * the same start path a user takes.
 */
package quatetro.com.travelercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoRecorderTest {

	@Test
	public void launcherMigratesAtStartAndItsMenuOpensBothScreens() {
		Application app = RuntimeEnvironment.getApplication();
		GPSDatabase old = new GPSDatabase(app, "gpslocation.db");
		MigrateDataToNewSolutionTest.oldRecording(old, 1, 1);
		old.close();

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// This fails if the manifest makes some other activity the launcher, so the rest of the
		// test checks the screen users actually start from.
		assertEquals(VideoRecorder.class.getName(), launch.getComponent().getClassName());
		VideoRecorder activity = Robolectric.buildActivity(VideoRecorder.class, launch).setup().get();
		// setup() drives create, start, postCreate, resume and visible. The info file must
		// therefore exist by the end of the first resume, with no later call to trigger it.
		assertTrue(new File(new Common().getOutputPath(1), "VDO_1.INF").exists());

		ShadowActivity shadow = shadowOf(activity);
		shadow.clickMenuItem(R.id.action_route);
		// getNextStartedActivity takes the oldest started intent off the queue, so each click is
		// checked against the intent it produced.
		Intent route = shadow.getNextStartedActivity();
		assertEquals(MapsActivity.class.getName(), route.getComponent().getClassName());
		// With a default of -1, a missing extra also fails here, and 0 is the value the route
		// screen must receive.
		assertEquals(0, route.getIntExtra("NextActivity", -1));
		assertTrue(route.hasExtra("NextActivity"));
		shadow.clickMenuItem(R.id.action_vdolist);
		assertEquals(VDOListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Robolectric tests for MigrateDataToNewSolution. Each test writes old GPS data into
 * gpslocation.db through GPSDatabase, runs the migration for storage 1, and then checks the
 * per-recording .INF databases in the output folder. oldTables checks which old tables remain.
 */
package quatetro.com.travelercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MigrateDataToNewSolutionTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Writes an old recording VDO_n with its detail table "trackn" of the given number of rows. */
	static void oldRecording(GPSDatabase old, int n, int details) {
		old.insertRowHead("/some/dir/VDO_" + n + ".mp4", "start" + n, "end" + n, "track" + n,
				1, 1, 0, 1, 0, 1, "Home", 1.5, 2.5, "Dest" + n, 3.5, 4.5);
		old.createGPSTrackingDetail("track" + n);
		for (int j = 0; j < details; j++) {
			old.insertRowDetails("track" + n, "loc" + n + "." + j, "50", "1.2", "10:00", "" + j, "1.5", "2.5");
		}
	}

	private int oldTables(String... names) {
		// The file is opened read-only and directly, not through GPSDatabase, whose writable open
		// would recreate the header table and hide the drop.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("gpslocation.db").getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		int count = 0;
		for (String name : names) {
			// A bound parameter matches each name exactly; every table that still exists adds 1.
			Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
					new String[] { name });
			count += c.getCount();
			c.close();
		}
		db.close();
		return count;
	}

	@Test
	public void eachRecordingMovesToItsOwnFileAndOldTablesAreDropped() {
		GPSDatabase old = new GPSDatabase(context, "gpslocation.db");
		// A name without "VDO_" can't be moved; it must not stop the recordings after it.
		old.insertRowHead("/some/dir/clip.mp4", "s", "e", "track0", 1, 1, 0, 1, 0, 1, "Home", 0, 0, "D", 0, 0);
		oldRecording(old, 1, 2);
		oldRecording(old, 2, 2);
		// Closing first lets the migration open the database fresh.
		old.close();

		new MigrateDataToNewSolution(context, 1);

		String path = new Common().getOutputPath(1);
		for (int n = 1; n <= 2; n++) {
			// Each recording VDO_n should get its own database, VDO_n.INF, in the output folder,
			// holding one header row and its detail table.
			GPSDatabase moved = new GPSDatabase(context, path + "VDO_" + n + ".INF");
			Cursor head = moved.getAllHeader();
			assertEquals(1, head.getCount());
			head.moveToFirst();
			assertEquals("/some/dir/VDO_" + n + ".mp4", head.getString(head.getColumnIndex("filename")));
			assertEquals("Dest" + n, head.getString(head.getColumnIndex("destaddrname")));
			assertEquals(4.5, head.getDouble(head.getColumnIndex("destlng")), 0);
			Cursor detail = moved.getAllDetail("track" + n);
			assertEquals(2, detail.getCount());
			detail.moveToLast();
			// The last row of two is j = 1, so its location is "locn.1".
			assertEquals("loc" + n + ".1", detail.getString(detail.getColumnIndex("location")));
			moved.close();
		}
		// 0 means the header table and both moved detail tables were dropped.
		assertEquals(0, oldTables("gpstrackingheader", "track1", "track2"));
	}

	@Test
	public void noHeaderRowsMovesAndDropsNothing() {
		GPSDatabase old = new GPSDatabase(context, "gpslocation.db");
		// A detail table but no header rows.
		old.createGPSTrackingDetail("track1");
		old.close();

		new MigrateDataToNewSolution(context, 1);

		// The output folder stays empty: nothing was written.
		assertEquals(0, new File(new Common().getOutputPath(1)).list().length);
		// Both remain: the header table that GPSDatabase created, plus track1.
		assertEquals(2, oldTables("gpstrackingheader", "track1"));
		assertFalse(new File(new Common().getOutputPath(1), "VDO_1.INF").exists());
	}
}

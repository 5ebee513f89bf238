/*
 * Robolectric tests for VDOListActivity. They fill the recordings folder with sized files,
 * register video durations and storage stats through shadows, and then check the list rows, the
 * disk-space text, clearing with confirmation, and tapping a row.
 */
package quatetro.com.travelercamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class VDOListActivityTest {

	/**
	 * setLength makes a file of exactly the given size without writing content.
	 */
	private static File file(File dir, String name, long size) throws IOException {
		File file = new File(dir, name);
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		out.setLength(size);
		out.close();
		return file;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheVideosNewestNameFirstWithCountAndFreeSpace() throws IOException {
		File dir = new File(new Common().getOutputPath(1));
		// Three videos, one with an upper-case extension, plus a .INF file that should not be
		// listed.
		file(dir, "VDO_1.mp4", 1024 * 1024);
		file(dir, "VDO_3.MP4", 3 * 1024 * 1024);
		file(dir, "VDO_2.mp4", 512 * 1024);
		file(dir, "VDO_2.INF", 10);
		// Durations are registered by path. VDO_1 gets none, so its row shows "00:00".
		ShadowMediaMetadataRetriever.addMetadata(dir + "/VDO_3.MP4",
				MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
		ShadowMediaMetadataRetriever.addMetadata(dir + "/VDO_2.mp4",
				MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
		// registerStats takes block count, free blocks and available blocks. With the shadow's
		// 4096-byte blocks, 10 available blocks are 40960 bytes (40.00 KB), and 512 blocks are
		// 2097152 bytes (2.00 MB).
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 512);

		VDOListActivity activity = Robolectric.buildActivity(VDOListActivity.class).setup().get();

		ListView list = activity.findViewById(R.id.listView);
		ListAdapter adapter = list.getAdapter();
		// Three rows: the .INF file is left out.
		assertEquals(3, adapter.getCount());
		View row = adapter.getView(0, null, list);
		// Rows run by name, newest first: VDO_3, VDO_2, VDO_1.
		assertEquals("VDO_3.MP4", text(row, R.id.txtfilename));
		// 3 × 1024 × 1024 bytes is 3.00 MB, and 512 × 1024 bytes is 0.50 MB.
		assertEquals("3.00 MB", text(row, R.id.txtfilesize));
		// 3725000 ms is 1:02:05, and 65000 ms is 01:05.
		assertEquals("1:02:05", text(row, R.id.txtduration));
		row = adapter.getView(1, null, list);
		assertEquals("VDO_2.mp4", text(row, R.id.txtfilename));
		assertEquals("0.50 MB", text(row, R.id.txtfilesize));
		assertEquals("01:05", text(row, R.id.txtduration));
		assertEquals("00:00", text(adapter.getView(2, null, list), R.id.txtduration));

		String disk = text(activity.getWindow().getDecorView(), R.id.txtdiskspace);
		// The file count line comes first, followed by the internal and external free-space lines.
		assertTrue(disk, disk.startsWith(activity.getString(R.string.txtfilecount) + " (3)\n"));
		assertTrue(disk, disk.contains(activity.getString(R.string.txtfreespaceinternal) + " (40.00 KB)"));
		assertTrue(disk, disk.contains(activity.getString(R.string.txtfreespaceexternal) + " (2.00 MB)"));
	}

	@Test
	public void anUnreadableFolderListsNothing() throws IOException {
		File dir = new File(new Common().getOutputPath(1));
		// The folder is replaced by a plain file of the same name, so listing it yields nothing.
		dir.delete();
		dir.createNewFile();

		VDOListActivity activity = Robolectric.buildActivity(VDOListActivity.class).setup().get();

		assertEquals(0, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
		// The count line shows 0.
		assertTrue(text(activity.getWindow().getDecorView(), R.id.txtdiskspace).contains(" (0)\n"));
	}

	@Test
	public void clearHistoryDeletesEverythingOnlyWhenConfirmed() throws IOException {
		File dir = new File(new Common().getOutputPath(1));
		file(dir, "VDO_1.mp4", 10);
		File sub = new File(dir, "old");
		sub.mkdir();
		// A nested folder with its own file, so clearing must remove subfolders too.
		file(sub, "VDO_0.mp4", 10);
		VDOListActivity activity = Robolectric.buildActivity(VDOListActivity.class).setup().get();

		shadowOf(activity).clickMenuItem(R.id.action_clear_vdolist);
		// Declining leaves both entries and keeps the screen open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, dir.list().length);
		assertFalse(activity.isFinishing());

		shadowOf(activity).clickMenuItem(R.id.action_clear_vdolist);
		// Confirming empties the folder, shows the txtallhistorycleaned toast and finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, dir.list().length);
		assertEquals(activity.getString(R.string.txtallhistorycleaned), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tappingAVideoToastsAndShowsTheOverlay() throws IOException {
		file(new File(new Common().getOutputPath(1)), "VDO_1.mp4", 10);
		VDOListActivity activity = Robolectric.buildActivity(VDOListActivity.class).setup().get();
		shadowOf((ListView) activity.findViewById(R.id.listView)).performItemClick(0);
		// A tap shows the "Click Item" toast and the progress overlay.
		assertEquals("Click Item", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarHolder).getVisibility());
	}
}

/*
 * Stateless helpers for the recording screens. getOutputPath picks and creates the recordings
 * folder, getFileSize and formatSize turn byte counts into short labels, getDurationOfVideoFile
 * reads a video's length from its metadata, and the two memory methods report the bytes free on
 * the data and shared storage volumes.
 */
package quatetro.com.travelercamera;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Locale;

/**
 * Shared helpers for the recordings folder, file sizes, video durations and free space.
 */
public class Common {
	private static final String OUTPUT_FOLDER = "TravelerCamera";

	/**
	 * The recordings folder, created when missing, with a trailing separator. Storage 1 is the
	 * device's shared storage; any other value is its public Movies folder.
	 */
	public String getOutputPath(int outputStorage) {
		File base = outputStorage == 1 ? Environment.getExternalStorageDirectory()
				: Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		File dir = new File(base, OUTPUT_FOLDER);
		// The result of mkdirs is ignored, so a folder that already exists is fine.
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	/** The file's size in unit ("KB", "MB" or "GB"; anything else gives bytes), two decimals. */
	public String getFileSize(String path, String unit) {
		// For example, "MB" gives power 2, so 3 * 1024 * 1024 bytes divided by 1024^2 prints "3.00
		// MB". An unknown unit gives power 0 and the label "B". A missing file has length 0,
		// giving "0.00 B".
		int power = "GB".equals(unit) ? 3 : "MB".equals(unit) ? 2 : "KB".equals(unit) ? 1 : 0;
		double size = new File(path).length() / Math.pow(1024, power);
		// Locale.US keeps the decimal point a dot whatever the device's language.
		return String.format(Locale.US, "%.2f %s", size, power == 0 ? "B" : unit);
	}

	/** The video's duration as mm:ss, or h:mm:ss from an hour on; "00:00" when it has none. */
	public String getDurationOfVideoFile(Context context, String path) {
		long millis = 0;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (duration != null) {
				millis = Long.parseLong(duration);
			}
			retriever.release();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// For example, 3725000 ms is 3725 s, which prints "1:02:05". 65000 ms prints "01:05". When
		// the metadata read fails or has no duration, millis stays 0 and the result is "00:00".
		long seconds = millis / 1000;
		if (seconds >= 3600) {
			return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** A number of bytes as B, KB, MB, GB or TB, two decimals. */
	public String formatSize(long size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int i = 0;
		// The loop stops at TB so the index never passes the array's end. For example, 40960
		// divides once and prints "40.00 KB".
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		return String.format(Locale.US, "%.2f %s", value, units[i]);
	}

	public long getAvailableInternalMemorySize() {
		return availableBytes(Environment.getDataDirectory());
	}

	public long getAvailableExternalMemorySize() {
		return availableBytes(Environment.getExternalStorageDirectory());
	}

	private long availableBytes(File dir) {
		StatFs stat = new StatFs(dir.getPath());
		// Free space is the blocks available to the app times the block size, both as longs.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}

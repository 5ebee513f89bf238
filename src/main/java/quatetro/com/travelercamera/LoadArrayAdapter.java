/*
 * Supplies one list row per recorded video from four parallel arrays. The base ArrayAdapter counts
 * rows by the file-name array. getView fills each row's name, size and duration text and decodes a
 * thumbnail from the video path at that position.
 */
package quatetro.com.travelercamera;

import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One row per recorded video: its thumbnail, name, size and duration. Index i of each array
 * belongs to the same file.
 */
public class LoadArrayAdapter extends ArrayAdapter<String> {
	private final String[] listFiles;
	private final String[] listFileSize;
	private final String[] listDuration;
	private final String[] listImg;

	public LoadArrayAdapter(Context context, String[] listFiles, String[] listFileSize,
			String[] listDuration, String[] listImg) {
		// Passing listFiles to super makes getCount its length, so the other three arrays must be
		// at least as long.
		super(context, R.layout.row_vdolist, listFiles);
		this.listFiles = listFiles;
		this.listFileSize = listFileSize;
		this.listDuration = listDuration;
		this.listImg = listImg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row is reused as is. All four views are set on every call, so no values from
		// the earlier position remain.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.row_vdolist, parent, false);
		}
		((TextView) row.findViewById(R.id.txtfilename)).setText(listFiles[position]);
		((TextView) row.findViewById(R.id.txtfilesize)).setText(listFileSize[position]);
		((TextView) row.findViewById(R.id.txtduration)).setText(listDuration[position]);
		((ImageView) row.findViewById(R.id.imgthumbnail)).setImageBitmap(ThumbnailUtils
				.createVideoThumbnail(listImg[position], MediaStore.Images.Thumbnails.MINI_KIND));
		return row;
	}
}

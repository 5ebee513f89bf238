/*
 * A chooser dialog for place search results. setListItems stores the non-empty entries in the
 * fragment arguments before the dialog is shown. onCreateDialog reads them back, and a tap reports
 * the tapped index to the hosting activity, which must be a MapsActivity.
 */
package quatetro.com.travelercamera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the places that MapsActivity found; a tap hands the place's position to
 * MapsActivity.onUserSelectValue.
 */
public class LocationResultDialog extends DialogFragment {

	/**
	 * Keeps only the filled slots, so each position matches an address. Kept in the arguments, so
	 * the list comes back when the dialog is recreated.
	 */
	public void setListItems(String[] listItems) {
		List<String> filled = new ArrayList<String>();
		for (String item : listItems) {
			// For example, {"Flinders St", "", "Southern Cross"} becomes {"Flinders St", "Southern
			// Cross"}, and tapping the second item reports 1.
			if (!item.equals("")) {
				filled.add(item);
			}
		}
		Bundle args = new Bundle();
		args.putStringArray("listItems", filled.toArray(new String[filled.size()]));
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setItems(getArguments().getStringArray("listItems"),
						new DialogInterface.OnClickListener() {
							// which is the index into the filtered array, not into the array
							// passed to setListItems.
							public void onClick(DialogInterface dialog, int which) {
								((MapsActivity) getActivity()).onUserSelectValue(which);
							}
						}).create();
	}
}

// Stand-in for Google Maps UI settings: it only keeps what is set.
package com.google.android.gms.maps;

public class UiSettings {
	public boolean compassEnabled;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}

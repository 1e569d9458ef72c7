// Stand-in for the StartApp ad SDK, which no registry here serves: it loads and shows no ad.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
	private final Context context;

	// Called before the activity has a context of its own: it is only kept.
	public StartAppAd(Context context) {
		this.context = context;
	}

	public void loadAd() {
	}

	public void showAd() {
	}
}

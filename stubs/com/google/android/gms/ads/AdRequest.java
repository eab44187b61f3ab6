// Stand-in for the ad service's request (Google Mobile Ads), which no registry here serves:
// it carries nothing, and the stand-in AdView and InterstitialAd load no ad with it.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}

package com.google.android.gms.ads.doubleclick;

/**
 * Stand-in for Google's ads SDK, which no registry here serves: only the members the app calls.
 */
public class PublisherAdRequest {

	public static class Builder {
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}

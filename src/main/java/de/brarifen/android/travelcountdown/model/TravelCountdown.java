/*
 * Carries the user and travel date that Gson turns into the JSON request body.
 */
package de.brarifen.android.travelcountdown.model;

public class TravelCountdown {
	public String user, traveldate;

	public TravelCountdown() {
	}

	public TravelCountdown(String user, String traveldate) {
		this.user = user;
		this.traveldate = traveldate;
	}
}

/*
 * Gson fills the success and error strings from the store response.
 */
package de.brarifen.android.travelcountdown.model;

public class TravelCountdownResponse {
	public String success, error;
}

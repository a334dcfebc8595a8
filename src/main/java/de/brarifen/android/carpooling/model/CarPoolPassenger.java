package de.brarifen.android.carpooling.model;

/**
 * A listing of someone who looks for a ride.
 */
public class CarPoolPassenger extends CarPoolListing {
}

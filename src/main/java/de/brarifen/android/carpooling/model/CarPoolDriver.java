package de.brarifen.android.carpooling.model;

/**
 * A listing of someone who offers a ride.
 */
public class CarPoolDriver extends CarPoolListing {
}

/*
 * An immutable latitude and longitude pair; toString prints both with six decimals.
 */
package com.htc.HTCSpeaker.overlayui;

/**
 * A geographic position in degrees.
 */
class PlacePoint {
    public final double lat;
    public final double lon;

    public PlacePoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    @Override
    public String toString() {
        return String.format("(%f, %f)", lat, lon);
    }
}

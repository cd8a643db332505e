/*
 * Holds a fixed named place: its title, its address and a PlacePoint carrying latitude and
 * longitude.
 */
package com.htc.HTCSpeaker.overlayui;

import android.text.TextUtils;

class Place {
    public final String name;
    public final String address;
    public final PlacePoint point;
    
    public Place(String name, String address, double lat, double lon) {
        this(name, address, new PlacePoint(lat, lon));
    }

    public Place(String name, String address, PlacePoint point) {
        // Null and empty names and addresses are both stored as null, so callers test only for
        // null.
        if (!TextUtils.isEmpty(name)) {
            this.name = name;
        } else {
            this.name = null;
        }

        if (!TextUtils.isEmpty(address)) {
            this.address = address;
        } else {
            this.address = null;
        }

        this.point = point;
    }

    public String getTitle() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * getLat and getLon need a non-null point; toString prints null for a missing point.
     */
    public double getLat() {
        return point.lat;
    }

    public double getLon() {
        return point.lon;
    }

    @Override
    public String toString() {
        return String.format("name: \"%s\", address: \"%s\", point: %s", name, address, (point != null) ? point.toString() : "null");
    }
}

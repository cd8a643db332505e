/*
 * Reads the device's last known position and turns it into an address and a choice of distance
 * unit. getLastKnownLocation asks the GPS provider first, then the network provider, and can fall
 * back to a fixed built-in location; getCurrentAddress calls it without that fallback and
 * reverse-geocodes the result. isImperial maps an address to miles or kilometres by its country
 * code.
 */
package com.htc.HTCSpeaker.overlayui;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class LocationTools {

    private static final String UK_COUNTRY_CODE = "GB";
    private static final String US_COUNTRY_CODE = "US";

    private static final double DEFAULT_LAT = 24.977862;
    private static final double DEFAULT_LON = 121.325047;
    /**
     * One shared instance with an empty provider name, filled in by the static block; every caller
     * asking for a fallback gets this same object.
     */
    private final static Location DEFAULT_LOCATION = new Location("");

    static {
        DEFAULT_LOCATION.setLatitude(DEFAULT_LAT);
        DEFAULT_LOCATION.setLongitude(DEFAULT_LON);
    }

    private enum DistanceUnit {
        Unknown, Metric, Imperial,
    }

    public static Location getLastKnownLocation(Context context, boolean withDefaultLocation) {
        Location location = null;
        if (null != context) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (null != locationManager) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (null == location) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        }
        // A null context, a missing LocationManager or no fix from either provider all reach this
        // point; without the flag the method returns null.
        if (null == location && withDefaultLocation) {
            location = DEFAULT_LOCATION;
        }
        return location;
    }

    public static Address getCurrentAddress(Context context, Geocoder geo) throws IOException {
        Address current = null;
        Location location = getLastKnownLocation(context, false);
        if (null != location) {
            // Asks for at most one result; a null or empty list leaves the address null, and
            // geocoder I/O errors reach the caller.
            List<Address> list = geo.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (null != list && list.size() > 0) {
                current = list.get(0);
            }
        }
        return current;
    }

    /**
     * Checks if current address is Imperial-based
     *
     * @param current
     * @return true - Imperial (mile); false - metric (km)
     */
    public static boolean isImperial(Address current) {
        return getDistanceUnit(current).equals(DistanceUnit.Imperial);
    }

    private static DistanceUnit getDistanceUnit(Address address) {
        // A null address and any country other than US or GB both count as metric.
        DistanceUnit unit = DistanceUnit.Metric;
        if (address != null) {
            if (checkCountry(address.getCountryCode())) {
                unit = DistanceUnit.Imperial;
            }
        }
        return unit;
    }

    private static boolean checkCountry(String countryCode) {
        List<String> set = Arrays.asList(new String[]{US_COUNTRY_CODE, UK_COUNTRY_CODE});
        // An exact, case-sensitive match; a null code gives false.
        return set.contains(countryCode);
    }

}

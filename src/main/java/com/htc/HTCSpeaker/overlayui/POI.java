/*
 * A Place with an integer distance, plus a comparator that orders points nearest first.
 */
package com.htc.HTCSpeaker.overlayui;

import java.util.Comparator;

class POI extends Place {
    int mDistance = 0;

    public POI(String name, String address, double lat, double lon, int distance) {
        super(name, address, lat, lon);
        mDistance = distance;
    }

    public int getDistance() {
        return mDistance;
    }

    public static final Comparator<POI> DISTANCE_ASCENDING_COMPARATOR = new Comparator<POI>() {
        @Override
        public int compare(POI lhs, POI rhs) {
            // Null entries sort before non-null ones.
            if (lhs == null) {
                return -1;
            } else if (rhs == null) {
                return 1;
            } else {
                // The sign of the difference sets the order: distances 120 and 300 give -180, so
                // the 120 entry comes first.
                return lhs.mDistance - rhs.mDistance;
            } // if
        } // compare()
    };
}

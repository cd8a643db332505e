/*
 * Looks up points of interest matching free text through a content provider and returns them as
 * POI objects ordered by distance. getAddressList builds the query, copies the name, address,
 * coordinates and distance from each row, and closes the cursor. It then sorts the list in place
 * with sortPOIList. Null or empty input and a null cursor both give an empty list rather than
 * null.
 */
package com.htc.HTCSpeaker.overlayui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

/**
 * The wrapper of search POI API
 */
public class FindUtil {

    private static final String TAG = "FindUtil";

    private static final Uri TRAFFIC_PROVIDER_URI = Uri.parse("content://com.htc.AutoMotive.traffic.search/both");

    private static final int freeTextSearch = 0;
    private static final String NEARBY_COLUMN_NAME = "name";
    private static final String NEARBY_COLUMN_FULLADDRESS = "full_address";
    private static final String NEARBY_COLUMN_LATITUDE = "latitude";
    private static final String NEARBY_COLUMN_LONGITUDE = "longitude";
    private static final String NEARBY_COLUMN_DISTANCE = "distance";
    private static final String NEARBY_COLUMN_CATEGORY = "category";
    /**
     * Result cap sent to the provider as the second selection argument.
     */
    private static final int maxSearchResult = 20;

    private Context mContext;

    public FindUtil(Context context) {
        mContext = context;
    }

    /**
     * @param addressName POI address name
     * @return the ArrayList of POI
     */
    public ArrayList<POI> getAddressList(String addressName) {
        if (addressName == null || addressName.isEmpty()) {
            Log.w(TAG, "getAddressList fail: input invalid name");
            return new ArrayList<POI>();
        }

        Logger.e(TAG, "getAddressList: addressName = " + addressName);
        // These go in as selection arguments with a null selection, in the order mode, cap, query
        // text, so their meaning is up to the provider.
        String[] args = new String[] {
                String.valueOf(freeTextSearch), String.valueOf(maxSearchResult), addressName
        };
        String[] projection = new String[] {
                NEARBY_COLUMN_NAME, NEARBY_COLUMN_FULLADDRESS, NEARBY_COLUMN_LATITUDE,
                NEARBY_COLUMN_LONGITUDE, NEARBY_COLUMN_DISTANCE, NEARBY_COLUMN_CATEGORY
        };
        // Only decides the order of equal distances, because sortPOIList reorders by distance
        // afterwards and keeps ties in query order.
        String sortOrder = "important";
        ArrayList<POI> POIList = new ArrayList<POI>();

        // query can return null, in which case the list stays empty.
        Cursor cursor = mContext.getContentResolver().query(TRAFFIC_PROVIDER_URI, projection, null, args, sortOrder);
        if (cursor != null) {
            try {
                int nameIndex = cursor.getColumnIndex(NEARBY_COLUMN_NAME);
                int addressIndex = cursor.getColumnIndex(NEARBY_COLUMN_FULLADDRESS);
                int latitudeIndex = cursor.getColumnIndex(NEARBY_COLUMN_LATITUDE);
                int longitudeIndex = cursor.getColumnIndex(NEARBY_COLUMN_LONGITUDE);
                int distanceIndex = cursor.getColumnIndex(NEARBY_COLUMN_DISTANCE);

                // On an empty cursor, moveToFirst fails and isAfterLast is true, so the loop body
                // does not run.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(nameIndex);
                    String address = cursor.getString(addressIndex);
                    double latitude = cursor.getDouble(latitudeIndex);
                    double longitude = cursor.getDouble(longitudeIndex);
                    int distance = cursor.getInt(distanceIndex);

                    Logger.d(TAG, "getAddressList:  name = " + name + ", distance = " + distance + ", address = " + address);
                    POI POIInfo = new POI(name, address, latitude, longitude, distance);
                    POIList.add(POIInfo);
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        }
        sortPOIList(POIList);
        return POIList;
    }

    // Sorts the POIs by ascending distance (bidirectional bubble sort)
    private void sortPOIList(ArrayList<POI> POIList) {
        // These mark the unsorted middle: each forward pass leaves the largest remaining distance
        // at lastCompare, and each backward pass leaves the smallest at firstCompare, so both
        // bounds move in by one per round. An empty or one-element list runs neither loop and
        // exits after one round.
        int lastCompare = POIList.size() - 1;
        int firstCompare = 0;
        boolean comparing = true;
        int n;
        POI temp;
        // Stops after a round with no swap. Example [30, 10, 20]: the forward pass gives [10, 30,
        // 20], then [10, 20, 30], the backward pass swaps nothing, and the next round has no swap,
        // so it ends.
        while (comparing == true){
            comparing = false;
            for (n = firstCompare; n < lastCompare; n++) {
                // Strict comparisons leave equal distances in their query order.
                if (POIList.get(n).getDistance() > POIList.get(n + 1).getDistance()) {
                    temp = POIList.get(n);
                    POIList.set(n, POIList.get(n+1));
                    POIList.set(n+1, temp);
                    comparing = true;
                }
            }
            lastCompare--;
            for (n = lastCompare; n > firstCompare; n--) {
                if (POIList.get(n).getDistance() < POIList.get(n - 1).getDistance()) {
                    temp = POIList.get(n);
                    POIList.set(n, POIList.get(n - 1));
                    POIList.set(n - 1, temp);
                    comparing = true;
                }
            }
            firstCompare++;
        }
    }

}

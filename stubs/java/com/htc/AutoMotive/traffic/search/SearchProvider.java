package com.htc.AutoMotive.traffic.search;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

/**
 * Stand-in for the place search that the car navigation app, another app on the device,
 * provides: it answers from a file of places, one a line as "name, address, latitude, longitude"
 * (the address may hold commas), those whose name or address holds every word of the query text,
 * in file order up to the asked limit, with their distance in metres from the device's last known
 * location (0 without a fix). Query arguments as the callers pass them: search type, limit, text.
 */
public class SearchProvider extends ContentProvider {
    private static final String TAG = "SearchProvider";
    private final File mPlaces;

    public SearchProvider(File places) {
        mPlaces = places;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int limit = Integer.parseInt(selectionArgs[1]);
        String[] words = selectionArgs[2].toLowerCase(Locale.ROOT).trim().split("\\s+");
        Location here = lastKnownLocation();
        MatrixCursor cursor = new MatrixCursor(projection);
        try {
            for (String line : Files.readAllLines(mPlaces.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split(",");
                if (f.length < 4 || cursor.getCount() >= limit) {
                    continue;
                }
                String name = f[0].trim();
                String address = String.join(",", Arrays.copyOfRange(f, 1, f.length - 2)).trim();
                double lat = Double.parseDouble(f[f.length - 2].trim());
                double lon = Double.parseDouble(f[f.length - 1].trim());
                String text = (name + " " + address).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String w : words) {
                    all &= text.contains(w);
                }
                if (all) {
                    int distance = 0;
                    if (here != null) {
                        float[] d = new float[1];
                        Location.distanceBetween(here.getLatitude(), here.getLongitude(), lat, lon, d);
                        distance = Math.round(d[0]);
                    }
                    cursor.newRow().add("name", name).add("full_address", address)
                            .add("latitude", lat).add("longitude", lon).add("distance", distance);
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "no places: " + e);
            return null;
        }
        return cursor;
    }

    private Location lastKnownLocation() {
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location here = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return here != null ? here : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}

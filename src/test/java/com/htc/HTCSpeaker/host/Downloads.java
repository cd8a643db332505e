package com.htc.HTCSpeaker.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's download manager: Robolectric's DownloadManager only records the requests the
 * app enqueues. Each new request shows its notification and runs for {@link #downloadMs}; then
 * its URL is fetched into the request's destination, the status the app queries is set, and
 * ACTION_DOWNLOAD_COMPLETE goes out with the request's id. A tap on the notification sends
 * ACTION_NOTIFICATION_CLICKED; a removed request is dropped.
 */
public class Downloads {
    /** How long a download takes on this device's network. */
    public long downloadMs = 3000;
    private final Host mHost;
    /** Each request seen, and when it is done (uptime), or -1 once it is. */
    private final Map<Long, Long> mDue = new LinkedHashMap<>();

    Downloads(Host host) {
        mHost = host;
    }

    private static Map<Long, DownloadManager.Request> requests() {
        return ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
    }

    /** How many downloads the app has started. */
    public int started() {
        return mDue.size();
    }

    void step() {
        Map<Long, DownloadManager.Request> requests = requests();
        long now = SystemClock.uptimeMillis();
        for (Map.Entry<Long, DownloadManager.Request> r : new ArrayList<>(requests.entrySet())) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(r.getValue());
            Long due = mDue.get(r.getKey());
            if (due == null) {
                mDue.put(r.getKey(), now + downloadMs);
                request.setStatus(DownloadManager.STATUS_RUNNING);
                mHost.log("notification: " + request.getTitle() + " (downloads " + request.getUri() + ")");
            } else if (due >= 0 && now >= due) {
                mDue.put(r.getKey(), -1L);
                fetch(r.getKey(), request);
            }
        }
        for (Map.Entry<Long, Long> d : mDue.entrySet()) {
            if (d.getValue() >= 0 && !requests.containsKey(d.getKey())) {
                d.setValue(-1L);
                mHost.log("download " + d.getKey() + " removed");
            }
        }
    }

    private void fetch(long id, ShadowDownloadManager.ShadowRequest request) {
        File file = new File(request.getDestination().getPath());
        int code = -1;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            code = c.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                file.getParentFile().mkdirs();
                try (InputStream in = c.getInputStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                request.setTotalSize(file.length());
                request.setBytesSoFar(file.length());
            }
            c.disconnect();
        } catch (IOException e) {
            mHost.log("download failed: " + e);
        }
        request.setStatus(code == HttpURLConnection.HTTP_OK ? DownloadManager.STATUS_SUCCESSFUL
                : DownloadManager.STATUS_FAILED);
        mHost.log("downloaded " + request.getUri() + ": HTTP " + code + " -> " + file);
        mHost.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(mHost.app.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /** The notifications of the downloads under way. */
    String notificationText() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Long, DownloadManager.Request> r : requests().entrySet()) {
            Long due = mDue.get(r.getKey());
            if (due != null && due >= 0) {
                sb.append(shadowOf(r.getValue()).getTitle()).append(" | ");
            }
        }
        return sb.toString();
    }

    /** A tap on the notification of a download under way whose title holds the text. */
    boolean tap(String text) {
        for (Map.Entry<Long, DownloadManager.Request> r : requests().entrySet()) {
            Long due = mDue.get(r.getKey());
            if (due != null && due >= 0 && shadowOf(r.getValue()).getTitle().toString().contains(text)) {
                mHost.app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                        .setPackage(mHost.app.getPackageName())
                        .putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[] {r.getKey()}));
                return true;
            }
        }
        return false;
    }
}

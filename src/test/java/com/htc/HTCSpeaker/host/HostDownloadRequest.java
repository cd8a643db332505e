package com.htc.HTCSpeaker.host;

import android.app.DownloadManager;
import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The device's download request: a destination folder in external storage is made and taken, as
 * a device with legacy external storage (the kind the app was written for) does. Robolectric's
 * request takes only the standard public folders of scoped storage. Registered in
 * robolectric.properties.
 */
@Implements(DownloadManager.Request.class)
public class HostDownloadRequest extends ShadowDownloadManager.ShadowRequest {
    @RealObject
    private DownloadManager.Request mRequest;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        File dir = Environment.getExternalStoragePublicDirectory(dirType);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("Unable to create directory: " + dir.getAbsolutePath());
        }
        setDestinationFromBase(dir, subPath);
        return mRequest;
    }
}

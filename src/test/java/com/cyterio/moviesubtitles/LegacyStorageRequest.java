/*
 * A Robolectric shadow that puts a download request's destination under the external storage
 * folder. SubtitlesResultActivityTest reads that destination back to write the downloaded zip, and
 * then checks the Movie-Subtitles folder there.
 */
package com.cyterio.moviesubtitles;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The device's part: Android lets an app that targets SDK 28 with legacy storage, as this one,
 * save into any public folder, and keeps public folders in the external storage folder.
 * Robolectric's request allows only the standard folders on SDK 29+, kept elsewhere.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {

  /**
   * The real request object that this shadow is attached to.
   */
  @RealObject private DownloadManager.Request request;

  @Implementation
  protected DownloadManager.Request setDestinationInExternalPublicDir(String type, String path) {
    // Builds <external storage>/<type>/<path> and creates the type folder, so the destination's
    // parent exists when the test writes the file.
    File folder = new File(Environment.getExternalStorageDirectory(), type);
    folder.mkdirs();
    // Setting the URI on the real request records the destination, so the shadow's getDestination
    // returns this path.
    return request.setDestinationUri(Uri.fromFile(new File(folder, path)));
  }
}

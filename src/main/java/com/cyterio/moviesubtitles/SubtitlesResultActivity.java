/*
 * Lists the subtitles of one movie and downloads the one the user taps, then unzips it into the
 * "Movie-Subtitles" folder of external storage. The movie arrives in one of two ways: as JSON from
 * the search screen, which also fills the collapsing header, or as an "imdb" extra with a
 * "movieName", which hides the header. FetchSubtitlesResultsTask then loads the list off the main
 * thread. A tap stores selectedSubtitle and checks the storage permission. Once the permission is
 * granted, now or later in onRequestPermissionsResult, downloadSubtitle enqueues a DownloadManager
 * request and records its id in downloads. downloadReceiver takes that id back out on completion,
 * unzips the file and shows the result dialog; it is registered on the first download and
 * unregistered in onDestroy.
 */
package com.cyterio.moviesubtitles;

import android.Manifest;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.cyterio.moviesubtitles.adapter.SubtitleListAdapter;
import com.cyterio.moviesubtitles.model.Movie;
import com.cyterio.moviesubtitles.model.Subtitle;
import com.cyterio.moviesubtitles.utils.SubtitleUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SubtitlesResultActivity extends AppCompatActivity {
  private static final String TAG = SubtitlesResultActivity.class.getSimpleName();
  private SubtitleListAdapter subtitleAdapter;
  private Subtitle selectedSubtitle;
  /**
   * The zip name of each enqueued download by its id, kept until downloadReceiver hears that this
   * download is complete and rebuilds the zip path from it.
   */
  private final Map<Long, String> downloads = new HashMap<>();
  private ProgressBar progressBar;
  /**
   * True from the first download until onDestroy unregisters downloadReceiver.
   */
  private boolean isReceiverRegistered;
  private AdView bannerAd;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_subtitles_result);
    setupBannerAd();

    Intent intent = getIntent();
    String imdb = intent.getStringExtra("imdb");

    isReceiverRegistered = false;
    // Without an "imdb" extra, the "movie" JSON extra is parsed instead, as SearchResultsActivity
    // sends it, and the id comes from the parsed movie.
    if (imdb == null) {
      String movieJson = intent.getStringExtra("movie");
      Movie movie = new Gson().fromJson(movieJson, Movie.class);
      imdb = movie.getImdb();
      setupCollapsingToolbar(movie.getName());
      populateMovieDetails(movie);
    } else {
      // Only a name is known on this path, so it becomes the fixed title and the movie details
      // card is hidden.
      String movieName = intent.getStringExtra("movieName");
      CollapsingToolbarLayout collapsingToolbarLayout =
          (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
      collapsingToolbarLayout.setTitle(movieName);
      ConstraintLayout collapsingToolbarCV =
          (ConstraintLayout) findViewById(R.id.collapsingToolbarCV);
      collapsingToolbarCV.setVisibility(View.GONE);
    }

    RecyclerView subtitleRV = (RecyclerView) findViewById(R.id.subtitlesRVId);
    progressBar = (ProgressBar) findViewById(R.id.progressBarSubtitleSearch);
    subtitleRV.setLayoutManager(
        new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
    subtitleAdapter =
        new SubtitleListAdapter(Collections.<Subtitle>emptyList(), this);
    subtitleRV.setAdapter(subtitleAdapter);
    subtitleAdapter.setListener(new SubtitleListAdapter.OnSubtitleClickListener() {
      @Override
      public void onItemClick(View view, int position) {
        // Kept in a field because, when the permission must be asked for first,
        // onRequestPermissionsResult later downloads this same subtitle.
        selectedSubtitle = subtitleAdapter.getItem(position);
        // This check only logs. hasStoragePermission below decides, and it asks for the permission
        // when it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
              == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission is granted");
          }
        }
        if (hasStoragePermission()) {
          downloadSubtitle(selectedSubtitle);
        }
      }
    });
    // The adapter starts empty, and showSubtitles fills it when the lookup returns.
    new FetchSubtitlesResultsTask(this).execute(imdb);

    // Each opening of this screen counts as one launch for the rating prompt.
    AppRater.rateAppIfDue(this);
  }

  private void setupCollapsingToolbar(final String name) {
    final CollapsingToolbarLayout collapsingToolbarLayout =
        (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
    AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appBar);
    // Shows the title only while the toolbar is fully collapsed
    appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
      // shows remembers whether the name is currently set, so the blank title is written once per
      // expansion rather than on every scroll step.
      boolean shows = true;
      int scrollRange = -1;

      @Override
      public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The scroll range is read on the first callback and then cached. -1 marks the range as
        // not yet read, since it cannot be a real range.
        if (scrollRange == -1) {
          scrollRange = appBarLayout.getTotalScrollRange();
        }
        // verticalOffset runs from 0 when expanded down to minus the range when collapsed. With a
        // range of 300, an offset of -300 sums to 0 and shows the name, while -100 leaves 200 and
        // blanks it.
        if (scrollRange + verticalOffset == 0) {
          collapsingToolbarLayout.setTitle(name);
          shows = true;
        } else if (shows) {
          collapsingToolbarLayout.setTitle(" ");
          shows = false;
        }
      }
    });
  }

  private void populateMovieDetails(Movie movie) {
    ImageView subMovieImageView = (ImageView) findViewById(R.id.subMovieImageId);
    TextView subMovieNameView = (TextView) findViewById(R.id.subMovieNameId);
    TextView subMovieGenreView = (TextView) findViewById(R.id.subMovieGenreId);
    TextView subMovieYearView = (TextView) findViewById(R.id.subMovieYearId);
    TextView subMovieDurationView = (TextView) findViewById(R.id.subMovieDurationId);
    TextView subMovieRatingView = (TextView) findViewById(R.id.subMovieRatingId);
    TextView subMovieActorsView = (TextView) findViewById(R.id.subMovieActorsId);
    TextView subMovieDescView = (TextView) findViewById(R.id.subMovieDescId);

    // Replaces "movies-small" with "movies" in the image path, so the image is loaded from the
    // "movies" path. The placeholder shows while Picasso loads it.
    String imageSrc = movie.getImageSource().replace("movies-small", "movies");
    Picasso.get()
        .load(imageSrc)
        .placeholder(R.drawable.mov)
        .into(subMovieImageView);
    subMovieNameView.setText(movie.getName());
    subMovieGenreView.setText(movie.getGenre());
    subMovieYearView.setText(movie.getYear());
    subMovieDurationView.setText(movie.getMin());
    subMovieRatingView.setText(movie.getRating());
    subMovieActorsView.setText(movie.getActors());
    subMovieDescView.setText(movie.getDesc());
  }

  private boolean hasStoragePermission() {
    // Before API 23, storage permission is granted at install, so it is reported as held.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
          == PackageManager.PERMISSION_GRANTED) {
        Log.v(TAG, "Permission is granted");
        return true;
      } else {
        Log.v(TAG, "Permission is revoked");
        // Returns false at once. The answer arrives later in onRequestPermissionsResult, which
        // then starts the download.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
      }
    } else {
      Log.v(TAG, "Permission is granted");
      return true;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[],
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    final String message =
        "This permission is required to save the downloaded subtitle to disk.";
    // Only the first result is read, since one permission is asked for. A denial or an empty
    // result shows the toast, and nothing downloads.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
      downloadSubtitle(selectedSubtitle);
    } else {
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
  }

  private void downloadSubtitle(Subtitle subtitle) {
    progressBar.setVisibility(View.VISIBLE);
    // The link is built from the subtitle's path. For example, "/subtitles/some-movie-english"
    // becomes ".../subtitle/some-movie-english.zip", and guessFileName takes the last segment,
    // "some-movie-english.zip", as the file name.
    String url = "https://www.yifysubtitles.com/" + subtitle.getUrl()
        .replace("subtitles", "subtitle") + ".zip";
    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
    String fileName = URLUtil.guessFileName(url, null, extension);
    Log.i(TAG, "guessFileName : " + fileName);

    // The receiver is registered once, before the first enqueue, so it is already listening when
    // the completion broadcast arrives and hears each download once.
    if (!isReceiverRegistered) {
      IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
      registerReceiver(downloadReceiver, intentFilter);
      isReceiverRegistered = true;
    }

    Request request = new Request(Uri.parse(url));
    request.setTitle(fileName)
        .setDescription("File Transfer")
        .allowScanningByMediaScanner();

    // The system notification is hidden, so the progress bar, the toast and the dialog from
    // downloadReceiver are the only feedback.
    request.setNotificationVisibility(Request.VISIBILITY_HIDDEN);
    // The file goes to "Movie-Subtitles" under the public external storage root. downloadReceiver
    // rebuilds this same path from the file name.
    request.setDestinationInExternalPublicDir("Movie-Subtitles", fileName);
    try {
      DownloadManager downloadManager =
          (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
      if (downloadManager != null) {
        // The id returned by enqueue is the key that downloadReceiver looks up, and the file name
        // is the only thing kept for it.
        downloads.put(downloadManager.enqueue(request), fileName);
        Toast.makeText(this, "Downloading Please wait...", Toast.LENGTH_LONG).show();
      }
    } catch (IllegalArgumentException e) {
      Toast.makeText(this, "DownloadManager is disabled. Please enable it.",
          Toast.LENGTH_LONG).show();
      String message = (e.getMessage() ==
          null) ? "IllegalArgumentException" : e.getMessage();
      Crashlytics.log("Logging: "
          + "SubtitlesResultActivity.download Download manager not enabled :: "
          + message);

      try {
        Crashlytics.log("Logging: Opening the specific App Info page");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:com.android.providers.downloads"));
        startActivity(intent);
      } catch (android.content.ActivityNotFoundException ex) {
        Crashlytics.log("Logging: Opening the generic Apps page");
        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        startActivity(intent);
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (bannerAd != null) {
      bannerAd.destroy();
    }
    // Guarded by the flag because unregistering a receiver that was never registered throws. Any
    // other failure here is reported rather than allowed to crash the teardown.
    if (downloadReceiver != null && isReceiverRegistered) {
      try {
        unregisterReceiver(downloadReceiver);
        isReceiverRegistered = false;
      } catch (Exception e) {
        Crashlytics.setString(TAG, "SubtitlesResultActivity.unregisterReceiver");
        String message = (e.getMessage() ==
            null) ? "Exception: unregisterReceiver" : e.getMessage();
        Crashlytics.log(
            "Logging: SubtitlesResultActivity.unregisterReceiver throed exception " + message);
        Crashlytics.logException(e);
      }
    }
  }

  private void setupBannerAd() {
    bannerAd = new AdView(this, "YOUR_FB_SUBTITLE_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
    LinearLayout adContainer =
        (LinearLayout) findViewById(R.id.bannerAdViewSubtitleResultId);
    adContainer.addView(bannerAd);
    bannerAd.setAdListener(new AdListener() {
      @Override
      public void onError(Ad ad, AdError adError) {
        Log.e(TAG, "Error: " + adError.getErrorMessage());
      }

      @Override
      public void onAdLoaded(Ad ad) {

      }

      @Override
      public void onAdClicked(Ad ad) {

      }

      @Override
      public void onLoggingImpression(Ad ad) {

      }
    });
    bannerAd.loadAd();
  }

  private static class FetchSubtitlesResultsTask
      extends AsyncTask<String, Void, List<Subtitle>> {

    /**
     * Held weakly, so the lookup does not keep a closed activity alive.
     */
    private final WeakReference<SubtitlesResultActivity> activityRef;

    FetchSubtitlesResultsTask(SubtitlesResultActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    protected List<Subtitle> doInBackground(String... strings) {
      if (strings.length == 0) {
        return null;
      }
      String imdb = strings[0];
      try {
        // Runs off the main thread. If the activity has been collected, get() returns null, and
        // the resulting exception is caught and turned into a null result, like a failed lookup.
        return SubtitleUtils.getSubtitleList(imdb, activityRef.get().getApplicationContext());
      } catch (Exception e) {
        Crashlytics.setString(TAG, "FetchSubtitlesResultsTask.doInBackground");
        Crashlytics.log("Logging: FetchSubtitlesResultsTask.doInBackground threw exception "
            + (e.getMessage() == null ? "Exception" : e.getMessage()));
        Crashlytics.logException(e);
        return null;
      }
    }

    @Override
    protected void onPostExecute(List<Subtitle> subtitles) {
      showSubtitles(subtitles);
    }

    /**
     * A null list, from a failed lookup, hides the progress bar and says so in a toast, unless the
     * activity is gone; an empty list just shows no rows.
     */
    protected void showSubtitles(List<Subtitle> subtitles) {
      if (subtitles != null) {
        try {
          // A null activity in this branch is caught below and only reported.
          SubtitlesResultActivity activity = activityRef.get();
          activity.progressBar.setVisibility(View.GONE);
          activity.subtitleAdapter.setSubtitles(subtitles);
        } catch (Exception e) {
          Crashlytics.setString(TAG, "FetchSubtitlesResultsTask.onPostExecute");
          String message = (e.getMessage() == null)
              ? "Exception: FetchSubtitlesResultsTask" : e.getMessage();
          Crashlytics.log(
              "Logging: FetchSubtitlesResultsTask.onPostExecute throed exception " + message);
          Crashlytics.logException(e);
        }
      } else {
        SubtitlesResultActivity activity = activityRef.get();
        if (activity != null) {
          activity.progressBar.setVisibility(View.GONE);
          Toast.makeText(activity, "The subtitles could not be loaded. Please try again later.",
              Toast.LENGTH_LONG).show();
        }
      }
    }
  }

  /**
   * Runs on each download-complete broadcast. It unzips the archive of the download that the
   * broadcast names into the folder that holds it and reports success or failure through the
   * dialog; a download that this screen did not start, or has handled already, is ignored.
   */
  BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, Intent intent) {
      // An id of -1, used when the extra is missing, matches no entry. Removing the entry keeps
      // the map down to downloads still in progress.
      String fileName =
          downloads.remove(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L));
      if (fileName == null) {
        return;
      }
      Log.i(TAG, "Download Completed" + fileName);
      // Unzip the downloaded archive into the subtitles folder
      String zippedFile = Environment.getExternalStorageDirectory().getPath()
          + File.separator + "Movie-Subtitles"
          + File.separator + fileName;
      // The archive is extracted next to itself, into the folder it was downloaded to.
      String unzippedPath = Environment.getExternalStorageDirectory().getPath()
          + File.separator + "Movie-Subtitles";
      // done stays true unless unzip throws, and it chooses between the success dialog and the
      // failure dialog.
      boolean done = true;
      try {
        SubtitleUtils.unzip(new File(zippedFile), new File(unzippedPath));
      } catch (Exception e) {
        done = false;
        Locale locale = SubtitleUtils.getLocale(context);
        Crashlytics.setString("Country", locale.getDisplayCountry());
        Crashlytics.setString("Language", locale.getDisplayLanguage());
        String message = (e.getMessage() ==
            null) ? "Exception: unzip" : e.getMessage();
        Crashlytics.log("Logging: BroadcastReceiver.onReceive.unzip throed exception " + message);
        Crashlytics.logException(e);
      }
      // The progress bar is hidden whether or not the unzip worked, since the dialog now reports
      // the outcome.
      progressBar.setVisibility(View.GONE);
      SubtitleUtils.showDownloadDialog(context, fileName, done);
    }
  };

}

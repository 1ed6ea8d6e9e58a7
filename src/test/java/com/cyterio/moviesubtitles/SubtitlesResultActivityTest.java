/*
 * Tests SubtitlesResultActivity, opened either with a movie's JSON or with an imdb id and name. It
 * checks the movie card, the subtitle rows and their rating backgrounds. It also covers the
 * download of a tapped subtitle, unzipped into Movie-Subtitles, with the system's part simulated:
 * fetching the zip and broadcasting completion. Failure dialogs, duplicate taps, a page that can't
 * load, and the storage permission are covered too.
 */
package com.cyterio.moviesubtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyterio.moviesubtitles.model.Movie;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyStorageRequest.class)
public class SubtitlesResultActivityTest {

  /**
   * A movie the local site knows. Its imdb id decides which movie page the activity loads.
   */
  private static final Movie HARBOR = new Movie("The Silver Harbor", "tt9000001", "2015", "Drama",
      "112 min", "7.1", "Ana Reyes, Tom Hale", "A fisherman's daughter keeps her late father's"
      + " boat afloat.", "https://www.yifysubtitles.com/movies-small/tt9000001.jpg");

  private SubtitlesResultActivity activity;
  private RecyclerView list;

  @Before
  public void setUp() throws Exception {
    Host.start();
  }

  private void open(Intent intent) throws Exception {
    activity = Robolectric.buildActivity(SubtitlesResultActivity.class, intent).setup().get();
    list = activity.findViewById(R.id.subtitlesRVId);
    // Waits for the first subtitle rows, then lays the list out tall enough that all four rows
    // exist for findViewByPosition.
    Host.waitFor(() -> list.getAdapter().getItemCount() > 0);
    list.measure(0, 0);
    list.layout(0, 0, 1080, 5000);
  }

  private View row(int position) {
    return list.getLayoutManager().findViewByPosition(position);
  }

  private String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  private int background(View row) {
    // The shadow reports which drawable resource the background was inflated from.
    return shadowOf(row.findViewById(R.id.subRating).getBackground()).getCreatedFromResId();
  }

  @Test
  public void showsTheMovieCardAndItsSubtitlesFromTheSite() throws Exception {
    open(new Intent().putExtra("movie", new Gson().toJson(HARBOR)));
    View card = activity.findViewById(R.id.collapsingToolbarCV);
    assertEquals(View.VISIBLE, card.getVisibility());
    // Joins the seven texts with "|", so one failed assertion shows every field at once.
    assertEquals("The Silver Harbor|Drama|2015|112 min|7.1|Ana Reyes, Tom Hale|" + HARBOR.getDesc(),
        String.join("|", text(card, R.id.subMovieNameId), text(card, R.id.subMovieGenreId),
            text(card, R.id.subMovieYearId), text(card, R.id.subMovieDurationId),
            text(card, R.id.subMovieRatingId), text(card, R.id.subMovieActorsId),
            text(card, R.id.subMovieDescId)));
    assertEquals(4, list.getAdapter().getItemCount());
    assertEquals("3|English|The.Silver.Harbor.2015.720p.BluRay", String.join("|",
        text(row(0), R.id.subRating), text(row(0), R.id.language), text(row(0), R.id.subtitleName)));
    // The three rows show the three rating backgrounds in turn: good, plain and bad.
    assertEquals(R.drawable.rounded_corner_good, background(row(0)));
    assertEquals(R.drawable.rounded_corner, background(row(1)));
    assertEquals(R.drawable.rounded_corner_bad, background(row(2)));
  }

  @Test
  public void imdbAndNameHideTheCardAndTitleTheScreen() throws Exception {
    // Without a "movie" extra the card is hidden, and the name becomes the toolbar title.
    open(new Intent().putExtra("imdb", "tt9000002").putExtra("movieName", "Silver Lining Express"));
    assertEquals(View.GONE, activity.findViewById(R.id.collapsingToolbarCV).getVisibility());
    CollapsingToolbarLayout toolbar = activity.findViewById(R.id.collapsingToolbar);
    assertEquals("Silver Lining Express", toolbar.getTitle().toString());
    assertEquals("French", text(row(0), R.id.language));
  }

  /**
   * Taps the first subtitles in turn and does the system's part for the first: fetches its zip,
   * then says that download is done.
   */
  private File download(boolean fetch, int taps) throws Exception {
    // Granting the permission first makes a tap enqueue a download instead of asking for the
    // permission, as the last test does.
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    for (int i = 0; i < taps; i++) {
      row(i).performClick();
    }
    DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    // getRequest(0) is the first enqueued request. With two taps, only this one is fetched and
    // reported as finished.
    DownloadManager.Request request = shadowOf(manager).getRequest(0);
    assertEquals("https://www.yifysubtitles.com/subtitle/the-silver-harbor-english-yify-101.zip",
        shadowOf(request).getUri().toString());
    File zip = new File(shadowOf(request).getDestination().getPath());
    // Robolectric's DownloadManager downloads nothing, so the test creates the folder and writes
    // the file itself.
    zip.getParentFile().mkdirs();
    if (fetch) {
      // Fetches the request's address, which the local site serves in the tests.
      try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
        Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
    } else {
      // Writes content that is not a zip, so the unzip fails and the failure dialog is shown.
      Files.write(zip.toPath(), "<html>Not found</html>".getBytes());
    }
    // Android hands a registered receiver the context that registered it, here the activity.
    Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId());
    // Delivers the completion broadcast to every receiver registered for that action, carrying the
    // first request's id.
    for (BroadcastReceiver receiver : shadowOf(activity.getApplication()).getReceiversForIntent(done)) {
      receiver.onReceive(activity, done);
    }
    // The folder where unzip should have placed the subtitle file.
    return new File(Environment.getExternalStorageDirectory(), "Movie-Subtitles");
  }

  private String dialogText() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    // An AlertDialog shows its message in the view with id android.R.id.message.
    return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
  }

  @Test
  public void aTappedSubtitleIsDownloadedAndUnzippedIntoMovieSubtitles() throws Exception {
    open(new Intent().putExtra("movie", new Gson().toJson(HARBOR)));
    File folder = download(true, 1);
    assertTrue(new File(folder, "The.Silver.Harbor.2015.720p.BluRay.srt").isFile());
    // Passes the dialog text as the assertion message, so a failure shows what the dialog said.
    assertTrue(dialogText(), dialogText().contains("saved in the Movie-Subtitles folder"));
  }

  @Test
  public void aDownloadThatIsNotAZipShowsTheFailure() throws Exception {
    open(new Intent().putExtra("movie", new Gson().toJson(HARBOR)));
    download(false, 1);
    assertTrue(dialogText(), dialogText().contains("could not be unzipped"));
  }

  @Test
  public void twoQuickTapsListenOnceAndUnzipTheDownloadThatFinished() throws Exception {
    open(new Intent().putExtra("movie", new Gson().toJson(HARBOR)));
    File folder = download(true, 2);
    // Two taps still leave only one receiver registered for download completion.
    assertEquals(1, shadowOf(activity.getApplication())
        .getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());
    assertTrue(new File(folder, "The.Silver.Harbor.2015.720p.BluRay.srt").isFile());
    // The dialog names the file of the download that finished, the first request's.
    assertTrue(dialogText(), dialogText().contains("english-yify-101.zip was saved"));
  }

  @Test
  public void aMoviePageThatCannotBeLoadedStopsTheSpinnerAndSaysSo() throws Exception {
    // An imdb id for which the local site has no page, so loading the subtitles fails.
    activity = Robolectric.buildActivity(SubtitlesResultActivity.class, new Intent()
        .putExtra("imdb", "tt0000000").putExtra("movieName", "Not on the site")).setup().get();
    Host.finishBackgroundWork();
    assertEquals(View.GONE, activity.findViewById(R.id.progressBarSubtitleSearch).getVisibility());
    assertEquals("The subtitles could not be loaded. Please try again later.",
        ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void withoutStorageAccessThePermissionIsAskedAndADenialExplained() throws Exception {
    open(new Intent().putExtra("movie", new Gson().toJson(HARBOR)));
    row(0).performClick();
    String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
    // Robolectric shows no permission dialog to answer, so the result callback is called directly
    // with a denial.
    activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals("This permission is required to save the downloaded subtitle to disk.",
        ShadowToast.getTextOfLatestToast());
  }
}

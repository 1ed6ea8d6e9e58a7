/*
 * Shows the movies found for the "query" extra. FetchSearchResultsTask loads the movie list and a
 * set of remote ads off the main thread and hands both to MovieListAdapter. Tapping a movie
 * serializes it to JSON and opens SubtitlesResultActivity, first showing an interstitial ad when
 * one has finished loading. The interstitial is loaded in onCreate, reloaded after each dismissal
 * and on resume when not loaded, and both ads are destroyed with the activity. tagVersion chooses
 * which version of the remote ad list is fetched.
 */
package com.cyterio.moviesubtitles;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.gson.Gson;
import com.cyterio.moviesubtitles.adapter.MovieListAdapter;
import com.cyterio.moviesubtitles.model.AdModel;
import com.cyterio.moviesubtitles.model.Movie;
import com.cyterio.moviesubtitles.model.MovieListWithAdList;
import com.cyterio.moviesubtitles.utils.RemoteUtils;
import com.cyterio.moviesubtitles.utils.SubtitleUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SearchResultsActivity extends AppCompatActivity {

  private static final String TAG = SearchResultsActivity.class.getSimpleName();
  private MovieListAdapter movieAdapter;
  private ProgressBar progressBar;
  private TextView noResultText;
  private InterstitialAd interstitialAd;
  private AdView bannerAd;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_results);
    setupBannerAd();
    loadInterstitialAd();

    if (getSupportActionBar() != null) getSupportActionBar().setTitle("Search Results");

    String query = getIntent().getStringExtra("query");
    RecyclerView movieSearchRV = (RecyclerView) findViewById(R.id.movieSearchResultRVId);
    progressBar = (ProgressBar) findViewById(R.id.progressBarMovieSearch);
    noResultText = (TextView) findViewById(R.id.noResultFoundId);

    movieSearchRV.setLayoutManager(
        new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

    // The adapter starts empty, and showResults fills it when the search task returns.
    movieAdapter = new MovieListAdapter(
        Collections.<Movie>emptyList(), this);
    movieSearchRV.setAdapter(movieAdapter);
    movieAdapter.setListener(new MovieListAdapter.OnMovieClickListener() {
      @Override
      public void onItemClick(final View v, final int position) {
        // Show the interstitial first when one is ready, then open the movie
        if (interstitialAd.isAdLoaded()) {
          interstitialAd.show();
          interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
              Log.i(TAG, "Dismissed");
              interstitialAd.loadAd();
              showNextActivity(position);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
              Log.i(TAG, adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
              Log.i(TAG, "Ad Loaded Movie Search");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }
          });
        } else {
          showNextActivity(position);
        }
      }
    });
    // The task holds the activity weakly, so a slow search does not keep a finished activity
    // alive.
    new FetchSearchResultsTask(this).execute(query);
  }

  private void showNextActivity(int position) {
    if (movieAdapter == null) {
      return;
    }
    try {
      // The movie goes over as Gson JSON in the "movie" extra, which SubtitlesResultActivity
      // parses when it gets no "imdb" extra.
      Movie movie = movieAdapter.getItem(position);
      String movieJSON = new Gson().toJson(movie);
      Intent intent = new Intent(this, SubtitlesResultActivity.class);
      intent.putExtra("movie", movieJSON);
      startActivity(intent);
    } catch (Exception e) {
      Crashlytics.setString(TAG, "SearchResultsActivity.showNextActivity");
      Locale locale = SubtitleUtils.getLocale(this);
      Crashlytics.setString("Country", locale.getDisplayCountry());
      Crashlytics.setString("Language", locale.getDisplayLanguage());
      Crashlytics.setString("Exception", e.getClass().getSimpleName());
      Crashlytics.setString("position", String.valueOf(position));
      if (movieAdapter.getMovieList() != null) {
        Crashlytics.setString("MovieListSize", String.valueOf(movieAdapter.getMovieList().size()));
      }
      String message = (e.getMessage() == null) ? "Exception" : e.getMessage();
      Crashlytics.log(
          "Logging: SearchResultsActivity.showNextActivity threw exception " + message);
      Crashlytics.logException(e);
    }
  }

  private void loadInterstitialAd() {
    interstitialAd = new InterstitialAd(this, "YOUR_FB_INTERSTITIAL_PLACEMENT_ID");
    interstitialAd.loadAd();
  }

  @Override
  protected void onPostResume() {
    // Keeps an interstitial ready for the next tap after returning from the subtitles screen. One
    // that is already loaded is not loaded again.
    if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
      interstitialAd.loadAd();
    }
    super.onPostResume();
  }

  @Override
  protected void onDestroy() {
    // Both ad views are released before the activity goes, including one still loading.
    if (interstitialAd != null) {
      interstitialAd.destroy();
    }
    if (bannerAd != null) {
      bannerAd.destroy();
    }
    super.onDestroy();
  }

  private void setupBannerAd() {
    bannerAd = new AdView(this, "YOUR_FB_SEARCH_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
    LinearLayout adContainer = (LinearLayout) findViewById(R.id.bannerAdViewSearchResultId);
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

  /**
   * The version of the remote lists, from the tag stored in "tagPref"; MainActivity uses it too.
   */
  static String tagVersion(Context context) {
    // With nothing stored, tagId defaults to 5 and the default name "1.0.5" is returned. With
    // tagId 3, the stored name is ignored and "1.0.5" comes back. With tagId 8 and name "1.0.9",
    // the result is "1.0.9".
    SharedPreferences sharedPreferences =
        context.getSharedPreferences("tagPref", Context.MODE_PRIVATE);
    String tagName = sharedPreferences.getString("tagName", "1.0.5");
    long tagId = sharedPreferences.getLong("tagId", 5L);
    // Tag ids below 5 fall back to the default version when fetching the ads
    return tagId < 5L ? "1.0.5" : tagName;
  }

  private static class FetchSearchResultsTask
      extends AsyncTask<String, Void, MovieListWithAdList> {

    private WeakReference<SearchResultsActivity> activityRef;

    FetchSearchResultsTask(SearchResultsActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    protected MovieListWithAdList doInBackground(String... strings) {
      if (strings.length == 0) {
        return null;
      }
      String query = strings[0];
      try {
        // Both network calls run here, off the main thread. If the activity has already been
        // collected, get() returns null, and the resulting exception is caught like any other
        // failure, so the task returns null.
        List<Movie> searchMovies =
            SubtitleUtils.searchMovies(query, activityRef.get().getApplicationContext());
        String version = tagVersion(activityRef.get());
        List<AdModel> ads =
            RemoteUtils.getAdsFromRemote(version, activityRef.get().getApplicationContext());
        // The movies and the ads travel together, so the adapter receives both in one setData
        // call.
        return new MovieListWithAdList(searchMovies, ads);
      } catch (Exception e) {
        Crashlytics.setString(TAG, "FetchSearchResultsTask.doInBackground");
        Crashlytics.log("Logging: FetchSearchResultsTask.doInBackground threw exception "
            + (e.getMessage() == null ? "Exception" : e.getMessage()));
        Crashlytics.logException(e);
        return null;
      }
    }

    @Override
    protected void onPostExecute(MovieListWithAdList movieListWithAdList) {
      showResults(movieListWithAdList);
    }

    /**
     * On null results, from a failed search, the progress bar is hidden and a toast says so. The
     * "no results" text shows only for a successful empty list.
     */
    protected void showResults(MovieListWithAdList results) {
      try {
        // A result whose movie list is null is treated like a failed search.
        if (results != null && results.getMovieList() != null) {
          SearchResultsActivity activity = activityRef.get();
          activity.progressBar.setVisibility(View.GONE);
          activity.movieAdapter.setData(results.getMovieList(), results.getAdList());
          // The adapter still gets the empty list and the ads before the "no results" text
          // appears.
          if (results.getMovieList().isEmpty()) {
            activity.noResultText.setVisibility(View.VISIBLE);
          }
        } else {
          SearchResultsActivity activity = activityRef.get();
          activity.progressBar.setVisibility(View.GONE);
          Toast.makeText(activity, "The search failed. Please check your connection and try again.",
              Toast.LENGTH_LONG).show();
        }
      } catch (Exception e) {
        // A null activity from the weak reference also ends up here, so nothing is shown for a
        // screen that is already gone.
        Crashlytics.setString(TAG, "FetchSearchResultsTask.onPostExecute");
        String message = (e.getMessage() == null) ? "Exception: FetchSearchResultsTask" : e
            .getMessage();
        Crashlytics.log("Logging: FetchSearchResultsTask.onPostExecute throed exception " + message);
        Crashlytics.logException(e);
      }
    }
  }
}

/*
 * Tests SearchResultsActivity against Host's local site. A matching query lists the movies, with
 * the ad layout shown in the first row, and a tap sends the movie on as Gson JSON. A query with no
 * matches shows the no-result text and hides the spinner. A search without a connection hides the
 * spinner and shows a toast.
 */
package com.cyterio.moviesubtitles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyterio.moviesubtitles.model.Movie;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest {

  @Before
  public void setUp() throws Exception {
    Host.start();
  }

  private SearchResultsActivity open(String query) {
    // The activity reads its query from the "query" extra, the same one MainActivity sends.
    Intent intent = new Intent().putExtra("query", query);
    return Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
  }

  @Test
  public void listsTheSitesMatchesWithAnAdFirstAndOpensATappedMovie() throws Exception {
    SearchResultsActivity activity = open("silver");
    assertEquals("Search Results", activity.getSupportActionBar().getTitle());
    RecyclerView list = activity.findViewById(R.id.movieSearchResultRVId);
    // Rows arrive only after the background search has finished, so the test waits for the count.
    Host.waitFor(() -> list.getAdapter().getItemCount() == 2);
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    View first = list.getLayoutManager().findViewByPosition(0);
    assertEquals("The Silver Harbor", ((TextView) first.findViewById(R.id.movieNameId)).getText());
    // The ad layout is shown inside the first movie row, not as a separate row.
    assertEquals(View.VISIBLE, first.findViewById(R.id.myAdLayoutId).getVisibility());
    first.performClick();
    Intent next = shadowOf(activity).getNextStartedActivity();
    // Parses the extra back with Gson to confirm that the whole Movie is carried, down to fields
    // the list row does not show.
    Movie movie = new Gson().fromJson(next.getStringExtra("movie"), Movie.class);
    assertEquals("tt9000001", movie.getImdb());
    assertEquals("Ana Reyes, Tom Hale", movie.getActors());
  }

  @Test
  public void showsTheNoResultTextWhenNothingMatches() throws Exception {
    // The local site has no match for this query.
    SearchResultsActivity activity = open("zzz");
    View noResult = activity.findViewById(R.id.noResultFoundId);
    Host.waitFor(() -> noResult.getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, activity.findViewById(R.id.progressBarMovieSearch).getVisibility());
  }

  @Test
  public void aSearchWithoutAConnectionStopsTheSpinnerAndSaysSo() throws Exception {
    // No connection: every HTTPS request goes to a proxy port where nothing listens.
    System.setProperty("https.proxyHost", "127.0.0.1");
    // Port 9 refuses connections, so the request fails fast instead of timing out.
    System.setProperty("https.proxyPort", "9");
    try {
      SearchResultsActivity activity = open("silver");
      Host.finishBackgroundWork();
      assertEquals(View.GONE, activity.findViewById(R.id.progressBarMovieSearch).getVisibility());
      assertEquals("The search failed. Please check your connection and try again.",
          ShadowToast.getTextOfLatestToast());
    } finally {
      // Cleared in finally so the proxy does not reach other tests running in the same JVM.
      System.clearProperty("https.proxyHost");
      System.clearProperty("https.proxyPort");
    }
  }
}

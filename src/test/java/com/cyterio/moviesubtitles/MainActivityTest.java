/*
 * Runs MainActivity against Host's local site. Typed text brings suggestions, and a tap opens the
 * movie screen with the imdb id and name. The search action opens results only for non-empty text.
 * When the remote lists can't be reached, the activity still opens, with an empty movie list and
 * no stored tag.
 */
package com.cyterio.moviesubtitles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private MainActivity activity;
  private EditText searchField;

  @Before
  public void setUp() throws Exception {
    Host.start();
    // setup() runs onCreate, so FetchRemoteMoviesTask is already queued when each test starts.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    searchField = activity.findViewById(R.id.searchFieldId);
  }

  @Test
  public void typingShowsTheSitesSuggestionsAndATapOpensThatMovie() throws Exception {
    // setText fires afterTextChanged, which queues a suggestion request to the local site.
    searchField.setText("harbor");
    RecyclerView suggestions = activity.findViewById(R.id.suggestionRVId);
    Host.waitFor(() -> suggestions.getAdapter().getItemCount() == 1);
    // Robolectric does not lay out the list by itself, so without measuring and laying it out,
    // findViewByPosition would find no row to click.
    suggestions.measure(0, 0);
    suggestions.layout(0, 0, 1080, 1920);
    suggestions.getLayoutManager().findViewByPosition(0).performClick();
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(SubtitlesResultActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("tt9000001", intent.getStringExtra("imdb"));
    assertEquals("The Silver Harbor", intent.getStringExtra("movieName"));
  }

  @Test
  public void theSearchActionOpensTheResultsOfTheTypedTextAndNothingWhenEmpty() {
    searchField.setText("silver");
    // Invokes the field's editor action listener with the search action, as the keyboard would.
    searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(SearchResultsActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("silver", intent.getStringExtra("query"));
    // Emptying the field still queues a suggestion task, but the search action must start nothing.
    searchField.setText("");
    searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    // getNextStartedActivity removes the intent it returns, so null here means no new activity
    // started.
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void opensWithTheRemoteListsUnreachable() throws Exception {
    // Waits until the tag and list tasks have run and posted their results.
    Host.finishBackgroundWork();
    assertFalse(activity.isFinishing());
    RecyclerView movies = activity.findViewById(R.id.remoteMovieRVId);
    assertEquals(0, movies.getAdapter().getItemCount());
    // No tagName was stored, so the failed start wrote nothing to the tag preferences.
    assertFalse(activity.getSharedPreferences("tagPref", Context.MODE_PRIVATE).contains("tagName"));
  }
}

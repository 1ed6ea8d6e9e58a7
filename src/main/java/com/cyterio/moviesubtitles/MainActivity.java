/*
 * The launcher screen sends the user on by three routes: typing fetches suggestions in the
 * background, tapping a suggestion or a remote movie opens SubtitlesResultActivity, and the
 * keyboard's search action opens SearchResultsActivity. Both background tasks are static and reach
 * the activity only through a WeakReference, and they touch its adapters only in onPostExecute on
 * the main thread, so results that arrive after the activity is gone are dropped. Each adapter
 * starts with an empty list, and a successful task replaces that list whole. FetchRemoteMoviesTask
 * must write the tag preferences before it reads the version back from them.
 */
package com.cyterio.moviesubtitles;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cyterio.moviesubtitles.adapter.MovieListAdapter;
import com.cyterio.moviesubtitles.adapter.SearchAutocompleteAdapter;
import com.cyterio.moviesubtitles.model.Movie;
import com.cyterio.moviesubtitles.model.MovieAC;
import com.cyterio.moviesubtitles.model.MovieListWithAdList;
import com.cyterio.moviesubtitles.model.TagModel;
import com.cyterio.moviesubtitles.subtitles.SubtitleService;
import com.cyterio.moviesubtitles.utils.RemoteUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * The launcher: a search field with suggestions while typing, and the remote movie list with
 * house ads. The latest release tag is stored in "tagPref", where SearchResultsActivity reads it.
 */
public class MainActivity extends AppCompatActivity {

  /**
   * Kept as fields so that the static tasks can reach them through the activity in onPostExecute.
   * The click listeners also read rows back from them by position.
   */
  private SearchAutocompleteAdapter suggestionAdapter;
  private MovieListAdapter movieAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    EditText searchField = (EditText) findViewById(R.id.searchFieldId);
    RecyclerView suggestionRV = (RecyclerView) findViewById(R.id.suggestionRVId);
    RecyclerView movieRV = (RecyclerView) findViewById(R.id.remoteMovieRVId);
    suggestionRV.setLayoutManager(new LinearLayoutManager(this));
    movieRV.setLayoutManager(
        new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

    // Starts empty, and rows appear only after a FetchSuggestionsTask succeeds.
    suggestionAdapter = new SearchAutocompleteAdapter(Collections.<MovieAC>emptyList());
    suggestionRV.setAdapter(suggestionAdapter);
    suggestionAdapter.setOnItemClickListener(new SearchAutocompleteAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View view, int pos) {
        // Read from the adapter when the click happens, so pos indexes the list shown at that
        // moment.
        MovieAC movie = suggestionAdapter.getItem(pos);
        Intent intent = new Intent(MainActivity.this, SubtitlesResultActivity.class);
        // A suggestion carries only the imdb id and the name, so only these two extras are sent.
        // The tests show that SubtitlesResultActivity hides its movie card when it gets these
        // instead of a "movie" extra.
        intent.putExtra("imdb", movie.getImdb());
        intent.putExtra("movieName", movie.getMovie());
        startActivity(intent);
      }
    });

    movieAdapter = new MovieListAdapter(Collections.<Movie>emptyList(), this);
    movieRV.setAdapter(movieAdapter);
    movieAdapter.setListener(new MovieListAdapter.OnMovieClickListener() {
      @Override
      public void onItemClick(View view, int pos) {
        Intent intent = new Intent(MainActivity.this, SubtitlesResultActivity.class);
        // Gson writes every Movie field, so the next screen can rebuild the whole object from the
        // "movie" extra.
        intent.putExtra("movie", new Gson().toJson(movieAdapter.getItem(pos)));
        startActivity(intent);
      }
    });

    searchField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable text) {
        // A new task starts on every edit, including one that empties the field. execute() queues
        // tasks on AsyncTask's serial executor, so results arrive in typing order and the last one
        // decides the rows.
        new FetchSuggestionsTask(MainActivity.this).execute(text.toString());
      }
    });
    searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        String query = view.getText().toString();
        // Returning false lets the editor handle any other action as usual and starts nothing. An
        // empty field also starts nothing, as MainActivityTest checks.
        if (actionId != EditorInfo.IME_ACTION_SEARCH || query.isEmpty()) {
          return false;
        }
        Intent intent = new Intent(MainActivity.this, SearchResultsActivity.class);
        intent.putExtra("query", query);
        startActivity(intent);
        return true;
      }
    });

    // Runs once per onCreate, so a recreated activity fetches the tag and lists again.
    new FetchRemoteMoviesTask(this).execute();
  }

  /**
   * Turns the site's suggestion JSON into rows; a failed request leaves the rows as they were.
   */
  private static class FetchSuggestionsTask extends AsyncTask<String, Void, List<MovieAC>> {

    /**
     * Holding the activity only weakly means a slow request does not keep the activity alive.
     */
    private final WeakReference<MainActivity> activityRef;

    FetchSuggestionsTask(MainActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    protected List<MovieAC> doInBackground(String... strings) {
      try {
        // The TypeToken supplies the element type that List<MovieAC> loses to erasure. Any
        // failure, whether in the request or in the JSON, becomes a null result.
        return new Gson().fromJson(SubtitleService.searchSubtitles(strings[0]),
            new TypeToken<List<MovieAC>>(){}.getType());
      } catch (Exception e) {
        return null;
      }
    }

    @Override
    protected void onPostExecute(List<MovieAC> movies) {
      MainActivity activity = activityRef.get();
      // On a null result the adapter keeps the suggestions it already had.
      if (movies != null && activity != null) {
        activity.suggestionAdapter.setMovies(movies);
      }
    }
  }

  /**
   * Stores the latest tag, then loads the movies and ads of the version that SearchResultsActivity
   * also uses. A list that can't be loaded stays empty.
   */
  private static class FetchRemoteMoviesTask extends AsyncTask<Void, Void, MovieListWithAdList> {

    private final WeakReference<MainActivity> activityRef;

    FetchRemoteMoviesTask(MainActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    protected MovieListWithAdList doInBackground(Void... voids) {
      try {
        // If the activity has already been collected, get() returns null. The NullPointerException
        // that follows is caught below, and the task yields null.
        Context context = activityRef.get().getApplicationContext();
        TagModel tag = RemoteUtils.getLatestTag();
        // Only a tag that arrived is stored; otherwise the earlier stored values stay, and
        // tagVersion reads those. MainActivityTest checks that a failed start stores no tagName.
        if (tag != null) {
          // apply() updates the in-memory preferences at once, so tagVersion on the next line
          // already sees the new tag. The write to disk happens later.
          context.getSharedPreferences("tagPref", Context.MODE_PRIVATE).edit()
              .putString("tagName", tag.getTagName()).putLong("tagId", tag.getTagId()).apply();
        }
        // Takes the version from SearchResultsActivity's helper, so both screens ask for the same
        // remote lists.
        String version = SearchResultsActivity.tagVersion(context);
        // The two lists are fetched one after the other. An exception from either one discards
        // both.
        return new MovieListWithAdList(RemoteUtils.getMoviesFromRemote(version, context),
            RemoteUtils.getAdsFromRemote(version, context));
      } catch (Exception e) {
        return null;
      }
    }

    @Override
    protected void onPostExecute(MovieListWithAdList results) {
      MainActivity activity = activityRef.get();
      // Only the movie list must be non-null. The ad list is passed to setData as it is, even when
      // it is null.
      if (results != null && results.getMovieList() != null && activity != null) {
        activity.movieAdapter.setData(results.getMovieList(), results.getAdList());
      }
    }
  }
}

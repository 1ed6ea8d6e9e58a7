/*
 * Checks, under Robolectric, that MovieListAdapter shows a given ad's layout in rows 0 and 8 of
 * nine movies but not in row 1, with the ad's appName. It also checks that a tap starts an
 * activity aimed at the store page of the ad's packageName, and that after setData with no ads,
 * row 0 hides that layout.
 */
package com.cyterio.moviesubtitles.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyterio.moviesubtitles.Host;
import com.cyterio.moviesubtitles.R;
import com.cyterio.moviesubtitles.model.AdModel;
import com.cyterio.moviesubtitles.model.Movie;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MovieListAdapterTest {

  /**
   * Nine movies, tt0 through tt8, so position 8 can be bound.
   */
  private List<Movie> movies() {
    List<Movie> movies = new ArrayList<>();
    for (int i = 0; i < 9; i++) {
      movies.add(new Movie("Movie " + i, "tt" + i, "2020", "Drama", "90", "6", "", "",
          "https://www.yifysubtitles.com/movies-small/tt" + i + ".jpg"));
    }
    return movies;
  }

  /**
   * Uses the view type the adapter reports for the position, then binds a fresh holder and returns
   * only its ad layout, so no two checks share a view.
   */
  private View bind(MovieListAdapter adapter, Activity activity, int position) {
    MovieListAdapter.MovieViewHolder holder =
        adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(position));
    adapter.onBindViewHolder(holder, position);
    return holder.itemView.findViewById(R.id.myAdLayoutId);
  }

  @Test
  public void showsAnAdEveryEighthRowWhenGivenAndItsTapOpensTheStore() throws Exception {
    Host.start();
    Activity activity = Robolectric.setupActivity(AppCompatActivity.class);
    List<AdModel> ads = new Gson().fromJson("[{\"packageName\":\"com.example.quicknotes\","
        + "\"appName\":\"Quick Notes\"}]", new TypeToken<List<AdModel>>(){}.getType());
    MovieListAdapter adapter = new MovieListAdapter(new ArrayList<Movie>(), activity);
    adapter.setData(movies(), ads);
    View ad = bind(adapter, activity, 0);
    assertEquals(View.VISIBLE, ad.getVisibility());
    assertEquals("Quick Notes", ((TextView) ad.findViewById(R.id.adName)).getText().toString());
    assertEquals(View.GONE, bind(adapter, activity, 1).getVisibility());
    assertEquals(View.VISIBLE, bind(adapter, activity, 8).getVisibility());
    ad.performClick();
    assertEquals("market://details?id=com.example.quicknotes",
        shadowOf(activity).getNextStartedActivity().getDataString());

    // The same movies with no ads make row 0 hide the layout, so ad rows follow the ad list and
    // not the position alone.
    adapter.setData(movies(), Collections.<AdModel>emptyList());
    assertEquals(View.GONE, bind(adapter, activity, 0).getVisibility());
  }
}

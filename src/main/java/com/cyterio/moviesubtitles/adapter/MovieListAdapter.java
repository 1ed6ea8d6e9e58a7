/*
 * Feeds a RecyclerView with movie rows. Each row shows a poster loaded by Picasso plus name, year,
 * genre, duration, rating and actors, and can also show an inline promoted-app banner. setData
 * swaps in both the movie list and the ad list and redraws everything, but only the movie list
 * decides the row count. A tap on a row goes through the view holder to the OnMovieClickListener
 * given to setListener, along with the row's adapter position. A tap on the banner instead opens
 * the store page of the advertised package through openMarket.
 */
package com.cyterio.moviesubtitles.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.cyterio.moviesubtitles.R;
import com.cyterio.moviesubtitles.model.AdModel;
import com.cyterio.moviesubtitles.model.Movie;
import com.cyterio.moviesubtitles.utils.Constants;
import com.cyterio.moviesubtitles.utils.SubtitleUtils;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

//an adapter for recyclerview to hold data of movie, subtitle List

public class MovieListAdapter extends RecyclerView.Adapter<MovieListAdapter.MovieViewHolder> {

    private static final String TAG = MovieListAdapter.class.getSimpleName();
    private OnMovieClickListener listener;
    private List<Movie> movies;
    /**
     * Promoted apps to rotate into rows; this stays null until setData runs, and the bind step
     * treats null the same as an empty list, showing no banners.
     */
    private List<AdModel> ads;
    private Context context;

    public MovieListAdapter(List<Movie> movies, Context context) {
        this.movies = movies;
        this.context = context;
    }

    /**
     * The previously held list object is emptied in place before the reference switches to
     * movieList, so any other holder of the old list sees it empty; adList may be null or empty to
     * suppress banners.
     */
    public void setData(List<Movie> movieList, List<AdModel> adList) {
        movies.clear();
        movies = movieList;
        ads = adList;
        notifyDataSetChanged();
    }

    public Movie getItem(int position) {
        return movies.get(position);
    }

    public List<Movie> getMovieList() {
        return movies;
    }


    /**
     * Returns the ad_layout resource id only for a position equal to the movie count, and
     * movie_layout for every other position; onCreateViewHolder does not read this value.
     */
    @Override
    public int getItemViewType(int position) {
        int rowType;
        if (position == movies.size()) {
            rowType = R.layout.ad_layout;
        } else {
            rowType = R.layout.movie_layout;
        }
        return rowType;
    }

    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Every holder is inflated from movie_layout, which also carries the banner container that
        // onBindViewHolder shows or hides.
        View view = inflater.inflate(R.layout.movie_layout, viewGroup, false);
        return new MovieViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MovieViewHolder viewHolder, int position) {
        Movie movie = movies.get(position);
        Picasso.get()
                .load(movie.getImageSource())
                .placeholder(R.drawable.mov)
                .fit()
                .centerCrop()
                .into(viewHolder.posterImage);
        viewHolder.nameText.setText(movie.getName());
        viewHolder.yearText.setText(movie.getYear());
        viewHolder.genreText.setText(movie.getGenre());
        viewHolder.durationText.setText(movie.getMin());
        viewHolder.ratingText.setText(movie.getRating());
        viewHolder.actorsText.setText(movie.getActors());

        // show or hide ad on the Item Layout at interval defined by Constants.SIZE_SMALL
        if (position % Constants.SIZE_SMALL == 0 && ads != null && !ads.isEmpty()) {
            viewHolder.adLayout.setVisibility(View.VISIBLE);
            // Each bind draws a fresh random ad with bounds 0 and the last index of ads, so the
            // same row can show a different app after scrolling away and back.
            int adIndex = SubtitleUtils.randomInt(0, ads.size() - 1);
            final AdModel ad = ads.get(adIndex);
            viewHolder.adNameText.setText(ad.getAppName());
            viewHolder.adDescText.setText(ad.getAppDesc());
            Picasso.get()
                    .load(ad.getAppImageUrl())
                    .placeholder(R.drawable.mov)
                    .fit()
                    .centerCrop()
                    .into(viewHolder.adImage);

            // The listener captures the final ad chosen in this bind; a later rebind of the holder
            // replaces it with a listener for the new ad.
            viewHolder.adLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMarket(ad.getPackageName(), context);
                }
            });

        } else {
            // Hiding is needed because holders are recycled: a holder that last showed a banner at
            // position 0 would otherwise keep it when rebound to position 1.
            viewHolder.adLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    public void setListener(OnMovieClickListener listener) {
        this.listener = listener;
    }

    public interface OnMovieClickListener {
        void onItemClick(View view, int pos);
    }

    /**
     * Tries the market: URI first, which needs an app handling that scheme. When none resolves,
     * startActivity throws ActivityNotFoundException and the same package id is opened as a Play
     * Store web URL instead. The Crashlytics breadcrumb records display country and language from
     * SubtitleUtils.getLocale before either launch.
     */
    private static void openMarket(String packageName,Context context) {
        Locale locale = SubtitleUtils.getLocale(context);
        Crashlytics.log("Logging: opened app from ad, " + locale.getDisplayCountry() + " :: " + locale.getDisplayLanguage());
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri)
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    //View which contain reference to cell
    class MovieViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView posterImage;
        TextView nameText;
        TextView yearText;
        TextView genreText;
        TextView durationText;
        TextView ratingText;
        TextView actorsText;
        ConstraintLayout adLayout;
        ImageView adImage;
        ImageView adImageExtra;
        TextView adNameText;
        TextView adDescText;

        /**
         * Registers the holder itself as the click handler for the whole row view, then caches
         * each child view once so binding does no repeated lookups.
         */
        MovieViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            posterImage = (ImageView) view.findViewById(R.id.movieImageId);
            nameText = (TextView) view.findViewById(R.id.movieNameId);
            yearText = (TextView) view.findViewById(R.id.movieYearId);
            genreText = (TextView) view.findViewById(R.id.movieGenreId);
            durationText = (TextView) view.findViewById(R.id.movieDurationId);
            ratingText = (TextView) view.findViewById(R.id.movieRatingId);
            actorsText = (TextView) view.findViewById(R.id.movieActorsId);
            adLayout = (ConstraintLayout) view.findViewById(R.id.myAdLayoutId);
            adImageExtra = (ImageView) view.findViewById(R.id.adImageId);
            adImage = (ImageView) view.findViewById(R.id.adImageId);
            adNameText = (TextView) view.findViewById(R.id.adName);
            adDescText = (TextView) view.findViewById(R.id.adDesc);

        }

        @Override
        public void onClick(View view) {
            // setListener must have been called before a row is tapped. getAdapterPosition may
            // return RecyclerView.NO_POSITION while a layout update is pending, and that value is
            // passed on unchanged.
            listener.onItemClick(view, getAdapterPosition());
        }
    }
}

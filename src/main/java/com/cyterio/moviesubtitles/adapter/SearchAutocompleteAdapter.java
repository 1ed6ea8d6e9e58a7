/*
 * Backs the search suggestion list: each MovieAC entry becomes one row inflated from
 * search_autocomplete, showing the text from getMovie(). setMovies replaces the data and redraws
 * every row. A tap on a row reports its adapter position to the OnItemClickListener, and the
 * caller can map that position back to an entry with getItem.
 */
package com.cyterio.moviesubtitles.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyterio.moviesubtitles.R;
import com.cyterio.moviesubtitles.model.MovieAC;

import java.util.List;

public class SearchAutocompleteAdapter extends RecyclerView.Adapter<SearchAutocompleteAdapter.AutocompleteViewHolder> {

    private static final String TAG = SearchAutocompleteAdapter.class.getSimpleName();
    private OnItemClickListener listener;
    private List<MovieAC> movies;

    public SearchAutocompleteAdapter(List<MovieAC> movies) {
        this.movies = movies;
    }

    /**
     * Empties the old list object in place, then adopts movieList as the new backing list; any
     * outside reference to the old list sees it emptied.
     */
    public void setMovies(List<MovieAC> movieList) {
        movies.clear();
        movies = movieList;
        notifyDataSetChanged();
    }

    public MovieAC getItem(int position) {
        return movies.get(position);
    }

    @Override
    public AutocompleteViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.search_autocomplete, viewGroup, false);
        return new AutocompleteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AutocompleteViewHolder viewHolder, int position) {
        MovieAC movie = movies.get(position);
        viewHolder.movieNameText.setText(movie.getMovie());
    }

    @Override
    public int getItemCount() {
        // Row count is the size of the current list, so an empty suggestion list shows no rows.
        return movies.size();
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        listener = clickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    //View which contain reference to cell
    class AutocompleteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView movieNameText;

        AutocompleteViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            movieNameText = (TextView) view.findViewById(R.id.movieName);
        }

        @Override
        public void onClick(View view) {
            // setOnItemClickListener must run before the first tap; the position may be
            // RecyclerView.NO_POSITION if the data changed and layout has not caught up yet.
            listener.onItemClick(view, getAdapterPosition());
        }
    }
}

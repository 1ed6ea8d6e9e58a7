/*
 * An immutable pair returned by FetchRemoteMoviesTask. Either list may be null, and MainActivity
 * checks only the movie list before showing them.
 */
package com.cyterio.moviesubtitles.model;

import java.util.List;

/**
 * Movies and the house ads to show among them, loaded together in the background.
 */
public class MovieListWithAdList {

    private final List<Movie> movieList;
    private final List<AdModel> adList;

    public MovieListWithAdList(List<Movie> movieList, List<AdModel> adList) {
        this.movieList = movieList;
        this.adList = adList;
    }

    public List<Movie> getMovieList() {
        return movieList;
    }

    public List<AdModel> getAdList() {
        return adList;
    }
}

/*
 * Gson fills it from the suggestion JSON through the field names movie and imdb, so renaming
 * either one breaks parsing.
 */
package com.cyterio.moviesubtitles.model;

/**
 * A search suggestion as the site's autocomplete JSON gives it: the movie's name and imdb id.
 */
public class MovieAC {

    private String movie;
    private String imdb;

    public String getMovie() {
        return movie;
    }

    public String getImdb() {
        return imdb;
    }
}

/*
 * An immutable holder. Gson turns it into the "movie" extra by field name, so renaming a field
 * changes that JSON and breaks the screen that reads it back.
 */
package com.cyterio.moviesubtitles.model;

/**
 * A movie as the search page and the remote lists give it. Every field is text, as shown.
 */
public class Movie {

    private String name;
    private String imdb;
    private String year;
    private String genre;
    private String min;
    private String rating;
    private String actors;
    private String desc;
    private String imageSource;

    /**
     * The arguments are positional and all Strings, so passing two of them in the wrong order
     * still compiles. SubtitleUtils.searchMovies and the tests pass them in this order.
     */
    public Movie(String name, String imdb, String year, String genre, String min, String rating,
        String actors, String desc, String imageSource) {
        this.name = name;
        this.imdb = imdb;
        this.year = year;
        this.genre = genre;
        this.min = min;
        this.rating = rating;
        this.actors = actors;
        this.desc = desc;
        this.imageSource = imageSource;
    }

    public String getName() {
        return name;
    }

    public String getImdb() {
        return imdb;
    }

    public String getYear() {
        return year;
    }

    public String getGenre() {
        return genre;
    }

    public String getMin() {
        return min;
    }

    public String getRating() {
        return rating;
    }

    public String getActors() {
        return actors;
    }

    public String getDesc() {
        return desc;
    }

    public String getImageSource() {
        return imageSource;
    }
}

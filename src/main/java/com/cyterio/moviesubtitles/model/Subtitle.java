/*
 * SubtitleUtils.getSubtitleList builds one of these from each row of a movie page's subtitle
 * table. Every value is that row's text, and the rating stays text too, such as "3".
 */
package com.cyterio.moviesubtitles.model;

/**
 * One subtitle of a movie: its rating, language, release name and site link
 * ("subtitles/&lt;slug&gt;").
 */
public class Subtitle {

    private String rating;
    private String language;
    private String name;
    private String url;

    public Subtitle(String rating, String language, String name, String url) {
        this.rating = rating;
        this.language = language;
        this.name = name;
        this.url = url;
    }

    public String getRating() {
        return rating;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}

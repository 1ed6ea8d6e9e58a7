/*
 * Scrapes the site's HTML with Jsoup. searchMovies and getSubtitleList fetch a page through
 * SubtitleService, select elements by CSS class and map each one into a model object in page
 * order. unzip unpacks a subtitle archive after its download has finished. The other helpers
 * support the screens: the current locale, the download result dialog, a random number in a range
 * and drawable lookup by name.
 */
package com.cyterio.moviesubtitles.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.cyterio.moviesubtitles.R;
import com.cyterio.moviesubtitles.model.Movie;
import com.cyterio.moviesubtitles.model.Subtitle;
import com.cyterio.moviesubtitles.subtitles.SubtitleService;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the subtitles site's search and movie pages, unzips a downloaded subtitle and holds the
 * small helpers that the screens share. Page and network failures reach the caller as exceptions.
 */
public class SubtitleUtils {

    /**
     * The base address of every page. Both scrapers add a path to it.
     */
    private static final String SITE_URL = "https://www.yifysubtitles.com/";
    /**
     * One shared generator, so each call to randomInt does not create a new Random.
     */
    private static final Random RANDOM = new Random();

    /**
     * From API 24 on, a configuration holds a list of locales, and the first one is the user's top
     * choice. Older versions offer only the single locale field.
     */
    public static Locale getLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }

    /**
     * The movies that the site's search page lists for the query, in its order; poster addresses
     * are thumbnails under "movies-small".
     */
    public static List<Movie> searchMovies(String query, Context context) {
        // The query goes to SubtitleService.buildUrl under the parameter name "q".
        URL url = SubtitleService.buildUrl(SITE_URL + "search", query, "q");
        List<Movie> movies = new ArrayList<>();
        // Each li.media element becomes one Movie. A page with no such element yields an empty
        // list, which SearchResultsActivityTest expects to show the no-result text.
        for (Element item : Jsoup.parse(SubtitleService.getResponseFromHttpUrl(url))
                .select("li.media")) {
            // Jsoup's text() and attr() return empty strings for missing elements or attributes,
            // so a missing field becomes "" rather than null.
            movies.add(new Movie(item.select(".media-heading").text(), item.attr("data-imdb"),
                    item.select(".year").text(), item.select(".genre").text(),
                    item.select(".duration").text(), item.select(".rating").text(),
                    item.select(".actors").text(), item.select(".desc").text(),
                    item.select("img").attr("src")));
        }
        return movies;
    }

    /**
     * The subtitles on the site's page of the movie, each linked as "subtitles/&lt;slug&gt;".
     */
    public static List<Subtitle> getSubtitleList(String imdb, Context context) throws IOException {
        // The imdb id is appended as it is, with no encoding.
        URL url = new URL(SITE_URL + "movie-imdb/" + imdb);
        List<Subtitle> subtitles = new ArrayList<>();
        // Only the rows of the table body are read, so header rows never become subtitles.
        for (Element row : Jsoup.parse(SubtitleService.getResponseFromHttpUrl(url))
                .select("table.other-subs tbody tr")) {
            subtitles.add(new Subtitle(row.select(".rating-cell").text(),
                    row.select(".sub-lang").text(), row.select("a").text(),
                    row.select("a").attr("href").substring(1)));
        }
        return subtitles;
    }

    /**
     * Extracts every entry of the archive into the folder. Throws when the file is not a zip.
     */
    public static void unzip(File zipFile, File targetDirectory) throws IOException {
        // The ZipFile constructor throws a ZipException, which is an IOException, for a file that
        // is not a zip. The tests use this for a downloaded HTML page. try-with-resources closes
        // the archive on every path.
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(targetDirectory, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created for each file, because the archive may list a file
                // without a separate entry for its folder.
                file.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry);
                     OutputStream out = new FileOutputStream(file)) {
                    // Copies in 8 KB chunks until read returns -1 at the end of the entry.
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        }
    }

    /**
     * done selects both the title and the message. The OK button has a null listener, so it only
     * dismisses the dialog.
     */
    public static void showDownloadDialog(Context context, String fileName, boolean done) {
        new AlertDialog.Builder(context)
                .setTitle(done ? "Download complete" : "Download failed")
                .setMessage(done
                        ? "The subtitle " + fileName + " was saved in the Movie-Subtitles folder."
                        : "The subtitle " + fileName + " could not be unzipped.")
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        // For example, min 1 and max 3 give nextInt(3), which returns 0 to 2, so the result is 1
        // to 3. If max is less than min, or max - min + 1 overflows to zero or less, nextInt
        // throws IllegalArgumentException.
        return min + RANDOM.nextInt(max - min + 1);
    }

    /**
     * The drawable of that name, or the plain flag where there is none.
     */
    public static int getDrawableId(Context context, String name) {
        // getIdentifier returns 0 when no drawable has that name, and that case picks the plain
        // flag.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? R.drawable.flag : id;
    }
}

/*
 * Sends a search query to a fixed search endpoint and returns the raw response body as one string.
 * buildUrl adds the query as a URL parameter, getResponseFromHttpUrl opens the connection and
 * reads the whole body, and searchSubtitles chains the two. Both helpers report failures to
 * Crashlytics with their inputs as keys and return null instead of throwing.
 */
package com.cyterio.moviesubtitles.subtitles;

import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

public class SubtitleService {

    private static final String TAG = SubtitleService.class.getSimpleName();

    /**
     * Appends param=query to baseUrl through Uri.Builder, which encodes the value; for example,
     * query "up" with param "mov" adds "?mov=up". Returns null when the result is not a valid URL.
     */
    public static URL buildUrl(String baseUrl, String query, String param){

        Uri buildUri = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter(param, query)
                .build();

        URL url;

        try{
            url = new URL(buildUri.toString());
        }
        catch (MalformedURLException e){
            Crashlytics.setString(TAG, "DataService.buildUrl");
            Crashlytics.setString("baseUrl", baseUrl);
            Crashlytics.setString("query", query);
            Crashlytics.setString("queryParam", param);
            Crashlytics.log("Logging: DataService.buildUrl throed exception "
                    + (e.getMessage() == null ? "MalformedURLException" : e.getMessage()));
            Crashlytics.logException(e);
            url = null;
        }
        return url;
    }

    public static String getResponseFromHttpUrl(URL url) {
        HttpURLConnection urlConnection = null;

        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = urlConnection.getInputStream();

            Scanner scanner = new Scanner(in);
            // The \\A pattern matches only at the start of input, so next() returns the entire
            // stream as one token.
            scanner.useDelimiter("\\A");

            boolean hasInput = scanner.hasNext();
            if (hasInput) {
                return scanner.next();
            } else {
                // An empty body gives null, the same result as a failure.
                return null;
            }
       } catch (IOException e){
            Crashlytics.setString(TAG, "DataService.getResponseFromHttpUrl");
            // getResponseCode can throw as well, so it gets its own try and the report below still
            // goes out.
            try{
                Crashlytics.setString("URL", url.toString());
                if(urlConnection != null){
                    Crashlytics.setString("CONNECTION_RESPONSE", String.valueOf(urlConnection.getResponseCode()));
                }
            }
            catch (Exception exception){
                Log.e(TAG, "error");
            }
            Crashlytics.log("Logging: DataService.getResponseFromHttpUrl throed exception "
                    + (e.getMessage() == null ? "IOException" : e.getMessage()));
            Crashlytics.logException(e);
        }
        finally {
            if(urlConnection != null){
                urlConnection.disconnect();
            }
        }
        // Reached only after an IOException has been logged.
        return null;
    }

    public static String searchSubtitles(String searchQuery){
        URL subtitleSearchUrl = buildUrl("https://www.yifysubtitles.com/ajax_search.php", searchQuery, "mov");
        return getResponseFromHttpUrl(subtitleSearchUrl);
    }
}

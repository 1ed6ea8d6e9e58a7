/*
 * Loads a release tag, a movie list and an ad list from remote text resources, with fallbacks when
 * a source fails. Every address starts from a string that decode turns back into text, followed by
 * appended path segments, and each fetch reads the whole stream line by line and parses it with
 * Gson. Movies go from the @owner address to the versioned address to null. Ads go from the @owner
 * address to the versioned address to the bundled ad.json asset. The tag goes from the release
 * JSON to an older tag JSON. Failures are logged to Crashlytics, and the list fetches add the
 * device locale to that log.
 */
package com.cyterio.moviesubtitles.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.cyterio.moviesubtitles.model.AdModel;
import com.cyterio.moviesubtitles.model.Movie;
import com.cyterio.moviesubtitles.model.TagModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;

public class RemoteUtils {
    private static final String TAG = RemoteUtils.class.getSimpleName();

    /**
     * Returns the release tag when getReleaseTagFromRemote succeeds; otherwise reads the older tag
     * JSON and maps it straight onto TagModel. Any failure of that second read returns null, but
     * an SSLHandshakeException from the first call passes out of this method.
     */
    public static TagModel getLatestTag() throws IOException {

        // try first with releases Json
        TagModel tag = getReleaseTagFromRemote();
        if(tag != null){
            return tag;
        }

        // Fall back check old Json
        URL url = null;
        String tagJson;

        try{
            url = new URL(getTagUrl());

            StringBuilder content = new StringBuilder();

            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(url.openStream()))) {

                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    // readLine drops line endings, so each line gets a \n back; any non-empty text
                    // ends with one newline, which Gson treats as whitespace.
                    content.append(inputLine).append("\n");
                }
            }

            tagJson = content.toString();

            // Gson maps the JSON fields onto TagModel by name; an empty body gives null here,
            // which becomes the method's result.
            return new Gson().fromJson(tagJson, TagModel.class);

        }
        catch (Exception e){
        }

        return null;
    }



    /**
     * Appends a fixed path ending in master/tag.json to the decoded prefix; this address feeds
     * only the second half of getLatestTag.
     */
    private static String getTagUrl(){
        String GITHUB_RAW_URL = decode("t92YuQnblRnbvNmclNXdiVHa0l2ZucXYy9yL6MHc0RHa");

        GITHUB_RAW_URL = new StringBuilder(GITHUB_RAW_URL)
                .append("/")
                .append("sample-owner")
                .append("/")
                .append("subad")
                .append("/")
                .append("master")
                .append("/")
                .append("tag.json")
                .toString();

        return GITHUB_RAW_URL;
    }

    /**
     * Builds a TagModel from the latest-release JSON object, reading tag_name and name when
     * present. Any failure is logged and gives null, except SSLHandshakeException, which is
     * rethrown to the caller.
     */
    private static TagModel getReleaseTagFromRemote() throws IOException {

        TagModel tag = new TagModel();

        try{
            URL url = new URL(getReleaseUrl());

            StringBuilder content = new StringBuilder();

            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(url.openStream()))) {

                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine).append("\n");
                }
            }

            String releases = content.toString();

            // getAsJsonObject throws when the body is not a JSON object, for example an array, and
            // that lands in the catch below.
            JsonObject jsonRelease = new Gson().fromJson(releases, JsonElement.class).getAsJsonObject();

            // Defaults used when the response lacks tag_name or name.
            String tagName = "1.0.5";
            Long tagId = 5L;

            if(jsonRelease.has("tag_name")){
                // Drops the first character of tag_name, so "v1.2.0" becomes "1.2.0"; an empty
                // tag_name throws, and the method returns null.
                tagName = jsonRelease.get("tag_name").getAsString().substring(1);
            }

            if(jsonRelease.has("name")){
                // name must hold a whole number, for example "12" gives 12; anything else throws
                // NumberFormatException, and the method returns null.
                tagId = Long.valueOf(jsonRelease.get("name").getAsString());
            }

            tag.setTagId(tagId);
            tag.setTagName(tagName);

            return tag;

        }
        catch (Exception e){

            Crashlytics.setString(TAG, "RemoteUtils.getReleaseTagFromRemote");
            Crashlytics.setString("Exception", e.getClass().getSimpleName());
            Crashlytics.log("Logging: RemoteUtils.getReleaseTagFromRemote threw exception "
                    + (e.getMessage() == null ? "Exception" : e.getMessage()));
            Crashlytics.logException(e);

            // A handshake failure is rethrown rather than turned into null, so getLatestTag does
            // not fall back to the older tag JSON in that case.
            if(e instanceof SSLHandshakeException){
                throw e;
            }
        }

        return null;
    }

    /**
     * Appends the segments directly after the decoded prefix, without a leading slash, ending in
     * releases/latest.
     */
    private static String getReleaseUrl(){
        String GITHUB_RELEASES_URL = decode("=8ycvBXZy9SbvNmLiVHa0l2ZukGch9yL6MHc0RHa");

        GITHUB_RELEASES_URL = new StringBuilder(GITHUB_RELEASES_URL)
                .append("sample-owner")
                .append("/")
                .append("subad")
                .append("/")
                .append("releases")
                .append("/")
                .append("latest")
                .toString();

        return GITHUB_RELEASES_URL;
    }

    /**
     * Reverses the string, then Base64-decodes it with the default flags and builds text with the
     * platform charset; input that is not valid Base64 throws IllegalArgumentException.
     */
    private static String decode(String encodedString){
        StringBuilder sb = new StringBuilder(encodedString);
        String reversed = sb.reverse().toString();

        return new String(Base64.decode(reversed, Base64.DEFAULT));
    }

    public static List<Movie> getMoviesFromRemote(String owner, Context context) throws IOException {

        try{
            URL url = new URL(getMoviesUrl(owner));

            StringBuilder content = new StringBuilder();

            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(url.openStream()))) {

                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine).append("\n");
                }
            }

            String movies = content.toString();

            // The anonymous TypeToken subclass keeps the generic List<Movie> type, so Gson builds
            // Movie elements rather than maps.
            return new Gson().fromJson(movies,  new TypeToken<List<Movie>>(){}.getType());
        }
        catch (MalformedURLException e){
            Crashlytics.setString(TAG, "RemoteUtils.getMoviesFromRemote");

            Locale localeName = SubtitleUtils.getLocale(context);

            Crashlytics.setString("Country", localeName.getDisplayCountry());
            Crashlytics.setString("Language", localeName.getDisplayLanguage());
            Crashlytics.log("Logging: RemoteUtils.getMoviesFromRemote throed exception "
                    + (e.getMessage() == null ? "MalformedURLException" : e.getMessage()));
            Crashlytics.logException(e);

            // A malformed address also goes straight to the versioned source.
            return getMoviesSafely(owner, context);

        }
        catch (Exception e){

            Crashlytics.setString(TAG, "RemoteUtils.getMoviesFromRemote");

            Locale localeName = SubtitleUtils.getLocale(context);

            Crashlytics.setString("Country", localeName.getDisplayCountry());
            Crashlytics.setString("Language", localeName.getDisplayLanguage());
            Crashlytics.log("Logging: RemoteUtils.getMoviesFromRemote throed exception "
                    + (e.getMessage() == null ? "Exception" : e.getMessage()));
            Crashlytics.logException(e);

            // Only this type escapes; every other exception falls through to the versioned
            // fallback below.
            if(e instanceof SSLHandshakeException){
                throw e;
            }
        }

        return getMoviesSafely(owner, context);
    }

    /**
     * owner goes after an @ sign; for example, owner "3" ends the address with "subad@3/movi".
     */
    private static String getMoviesUrl(String owner){
        String GITHUB_RAW_URL = decode("==wLod2L0VmbuIndpxWZkNnau4GZj9yL6MHc0RHa");

        GITHUB_RAW_URL = new StringBuilder(GITHUB_RAW_URL)
                .append("sample-owner")
                .append("/")
                .append("subad")
                .append("@")
                .append(owner)
                .append("/")
                .append("movi")
                .toString();

        return GITHUB_RAW_URL;
    }

    /**
     * Second try for the movie list, from the versioned address. It throws nothing and returns
     * null on any failure, logging under the getMoviesFromRemote label.
     */
    public static List<Movie> getMoviesSafely(String owner, Context context) {

        try{
            URL url = new URL(getVersionedMoviesUrl(owner));

            StringBuilder content = new StringBuilder();

            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(url.openStream()))) {

                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine).append("\n");
                }
            }

            String movies = content.toString();

            return new Gson().fromJson(movies,  new TypeToken<List<Movie>>(){}.getType());
        }
        catch (MalformedURLException e){
            Crashlytics.setString(TAG, "RemoteUtils.getMoviesFromRemote");

            Locale localeName = SubtitleUtils.getLocale(context);

            Crashlytics.setString("Country", localeName.getDisplayCountry());
            Crashlytics.setString("Language", localeName.getDisplayLanguage());
            Crashlytics.log("Logging: RemoteUtils.getMoviesFromRemote throed exception "
                    + (e.getMessage() == null ? "MalformedURLException" : e.getMessage()));
            Crashlytics.logException(e);

        }
        catch (Exception e){

            Crashlytics.setString(TAG, "RemoteUtils.getMoviesFromRemote");

            Locale localeName = SubtitleUtils.getLocale(context);

            Crashlytics.setString("Country", localeName.getDisplayCountry());
            Crashlytics.setString("Language", localeName.getDisplayLanguage());
            Crashlytics.log("Logging: RemoteUtils.getMoviesFromRemote throed exception "
                    + (e.getMessage() == null ? "Exception" : e.getMessage()));
            Crashlytics.logException(e);
        }

        return null;
    }

    /**
     * owner is prefixed with v as its own path segment; for example, owner "3" gives
     * "subad/v3/movi".
     */
    public static String getVersionedMoviesUrl(String owner) {
        String GITHUB_RAW_URL = decode("==wLt92YuQnblRnbvNmclNXdiVHa0l2ZucXYy9yL6MHc0RHa");

        GITHUB_RAW_URL = new StringBuilder(GITHUB_RAW_URL)
                .append("sample-owner")
                .append("/")
                .append("subad")
                .append("/")
                .append("v")
                .append(owner)
                .append("/")
                .append("movi")
                .toString();

        return GITHUB_RAW_URL;
    }

    /**
     * Same layout as getMoviesUrl, but the address ends in subad instead of movi.
     */
    private static String getAdUrl(String owner){
        String GITHUB_RAW_URL = decode("==wLod2L0VmbuIndpxWZkNnau4GZj9yL6MHc0RHa");

        GITHUB_RAW_URL = new StringBuilder(GITHUB_RAW_URL)
                .append("sample-owner")
                .append("/")
                .append("subad")
                .append("@")
                .append(owner)
                .append("/")
                .append("subad")
                .toString();

        return GITHUB_RAW_URL;
    }

    public static List<AdModel> getAdsFromRemote(String owner, Context context) {

        try{

            URL url = new URL(getAdUrl(owner));

            StringBuilder content = new StringBuilder();

            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(url.openStream()))) {

                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine).append("\n");
                }
            }

            String ads = content.toString();

            List<AdModel> adList = new Gson().fromJson(ads,  new TypeToken<List<AdModel>>(){}.getType());

            List<AdModel> adNotInstalled = new ArrayList<>();
            // If Gson returns null for an empty body, this loop throws NullPointerException, which
            // the generic catch sends to the fallback.
            for(AdModel ad: adList){
                // With three ads of which one app is installed, for example, two remain, and their
                // order is kept.
                if(!isPackageInstalled(ad.getPackageName(), context)){
                    adNotInstalled.add(ad);
                }
            }

            return adNotInstalled;
        }
        catch (MalformedURLException e){

            Crashlytics.setString(TAG, "RemoteUtils.getAdFromRemote");

            Locale localeName = SubtitleUtils.getLocale(context);

            Crashlytics.setString("Country", localeName.getDisplayCountry());
            Crashlytics.setString("Language", localeName.getDisplayLanguage());
            Crashlytics.log("Logging: RemoteUtils.getAdFromRemote threw exception "
                    + (e.getMessage() == null ? "MalformedURLException" : e.getMessage()));
            Crashlytics.logException(e);

            return getAdsFallback(owner, context);
        }
        catch (Exception e){

            Crashlytics.setString(TAG, "RemoteUtils.getAdFromRemote");

            Locale localeName = SubtitleUtils.getLocale(context);

            Crashlytics.setString("Country", localeName.getDisplayCountry());
            Crashlytics.setString("Language", localeName.getDisplayLanguage());
            Crashlytics.log("Logging: RemoteUtils.getAdFromRemote threw exception "
                    + (e.getMessage() == null ? "Exception" : e.getMessage()));
            Crashlytics.logException(e);

            return getAdsFallback(owner, context);
        }
    }

    /**
     * Asks PackageManager for the package's info; NameNotFoundException means the package is not
     * installed, so the answer is false.
     */
    public static boolean isPackageInstalled(String packageName, Context context){
        PackageManager pm = context.getPackageManager();

        try{
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        }
        catch (PackageManager.NameNotFoundException e){
            return false;
        }
    }

    /**
     * Second try for ads, from the versioned address, with the same installed-app filter; on any
     * failure it falls back to getAdsFromJson.
     */
    public static List<AdModel> getAdsFallback(String owner, Context context) {
        try{
            URL url = new URL(getVersionedAdUrl(owner));

            StringBuilder content = new StringBuilder();

            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(url.openStream()))) {

                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    content.append(inputLine).append("\n");
                }
            }

            String ads = content.toString();

            List<AdModel> adList = new Gson().fromJson(ads,  new TypeToken<List<AdModel>>(){}.getType());
            List<AdModel> adNotInstalled = new ArrayList<>();
            for(AdModel ad: adList){
                if(!isPackageInstalled(ad.getPackageName(), context)){
                    adNotInstalled.add(ad);
                }
            }

            return adNotInstalled;
        }
        catch (MalformedURLException e){

            Crashlytics.setString(TAG, "RemoteUtils.getAdFromRemote");

            Locale localeName = SubtitleUtils.getLocale(context);

            Crashlytics.setString("Country", localeName.getDisplayCountry());
            Crashlytics.setString("Language", localeName.getDisplayLanguage());
            Crashlytics.log("Logging: RemoteUtils.getAdFromRemote threw exception "
                    + (e.getMessage() == null ? "MalformedURLException" : e.getMessage()));
            Crashlytics.logException(e);

            return getAdsFromJson(context);
        }
        catch (Exception e){

            Crashlytics.setString(TAG, "RemoteUtils.getAdFromRemote");

            Locale localeName = SubtitleUtils.getLocale(context);

            Crashlytics.setString("Country", localeName.getDisplayCountry());
            Crashlytics.setString("Language", localeName.getDisplayLanguage());
            Crashlytics.log("Logging: RemoteUtils.getAdFromRemote threw exception "
                    + (e.getMessage() == null ? "Exception" : e.getMessage()));
            Crashlytics.logException(e);

            return getAdsFromJson(context);
        }

    }

    /**
     * Same layout as getVersionedMoviesUrl, ending in subad; owner "3" gives "subad/v3/subad".
     */
    public static String getVersionedAdUrl(String owner) {
        String GITHUB_RAW_URL = decode("==wLt92YuQnblRnbvNmclNXdiVHa0l2ZucXYy9yL6MHc0RHa");

        GITHUB_RAW_URL = new StringBuilder(GITHUB_RAW_URL)
                .append("sample-owner")
                .append("/")
                .append("subad")
                .append("/")
                .append("v")
                .append(owner)
                .append("/")
                .append("subad")
                .toString();

        return GITHUB_RAW_URL;
    }

    /**
     * Last source for ads: the ad.json asset bundled with the app, filtered the same way as the
     * remote lists. Only IOException is caught and gives null; a Gson parse error propagates to
     * the caller.
     */
    public static List<AdModel> getAdsFromJson(Context context){
        String json;
        try {
            InputStream is = context.getAssets().open("ad.json");

            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");
            List<AdModel> adList = new Gson().fromJson(json,  new TypeToken<List<AdModel>>(){}.getType());
            List<AdModel> adNotInstalled = new ArrayList<>();
            for(AdModel ad: adList){
                if(!isPackageInstalled(ad.getPackageName(), context)){
                    adNotInstalled.add(ad);
                }
            }
            return adNotInstalled;
        } catch (IOException e) {
            Crashlytics.setString(TAG, "RemoteUtils.getAdFromJSON");

            Crashlytics.log("Error reading json file for ad.json " +
                    "SubtitleUtils.getMovieFromJSON " +
                    (e.getMessage() == null ? "IOException: SubtitleUtils" : e.getMessage()));
            Crashlytics.logException(e);

            // This null is what getAdsFallback and getAdsFromRemote return when the asset cannot
            // be read after both remote attempts have failed.
            return null;
        }
    }
}

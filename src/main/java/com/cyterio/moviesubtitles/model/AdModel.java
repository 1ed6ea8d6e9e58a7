/*
 * Gson fills these fields from JSON by name. With no setters, the values come only from JSON, so
 * renaming a field stops it from being read.
 */
package com.cyterio.moviesubtitles.model;

/**
 * A house ad read from JSON: the store package it opens, and the name, text and image it shows.
 */
public class AdModel {

    private String packageName;
    private String appName;
    private String appDesc;
    private String appImageUrl;

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getAppImageUrl() {
        return appImageUrl;
    }
}

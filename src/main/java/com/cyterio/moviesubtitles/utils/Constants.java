/*
 * Two fixed integer sizes: large is 12 and small is 8.
 */
package com.cyterio.moviesubtitles.utils;

public class Constants {

    public static final Integer SIZE_LARGE = 12;
    public static final Integer SIZE_SMALL = 8;
}

/*
 * Checked exception that carries only a message, handed to Exception.
 */
package com.cyterio.moviesubtitles.utils;

public class VPNException extends Exception {
    public VPNException(String msg){
        super(msg);
    }
}

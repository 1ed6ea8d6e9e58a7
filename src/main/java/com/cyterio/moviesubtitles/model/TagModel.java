/*
 * Gson can fill it, or the setters can. tagId is a boxed Long: MainActivity unboxes it for
 * putLong, so a null id throws there, and the task's catch ends the load.
 */
package com.cyterio.moviesubtitles.model;

/**
 * The latest release tag: its name, which names the remote lists' version, and its numeric id.
 */
public class TagModel {

    private String tagName;
    private Long tagId;

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }
}

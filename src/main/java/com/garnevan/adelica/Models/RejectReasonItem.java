/*
 * Holds one reject reason as a long id, a title and a key_word string, each read-only and 0 or
 * null when unfilled.
 */
package com.garnevan.adelica.Models;

public class RejectReasonItem {
    private long id;
    private String title;
    private String key_word;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getKey_word() {
        return key_word;
    }
}

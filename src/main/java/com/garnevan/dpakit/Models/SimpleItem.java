/*
 * An id and caption pair: MyRadioGroup shows the caption on a button and returns the id as its
 * value.
 */
package com.garnevan.dpakit.Models;

public class SimpleItem {

    private int id;
    private String caption;

    public SimpleItem(int id, String caption) {
        this.id = id;
        this.caption = caption;
    }

    public int getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }
}

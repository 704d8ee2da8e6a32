/*
 * Holds one help text entry: an id, its description text and a key title.
 */
package com.garnevan.adelica.Models;

public class TuterialItem
{
    private int id;
    private String desc_text;
    private String key_title;

    /**
     * The only place the fields are set, since the class has no setters.
     */
    public TuterialItem(int id, String desc_text, String key_title) {
        this.id = id;
        this.desc_text = desc_text;
        this.key_title = key_title;
    }

    public int getId() {
        return id;
    }

    public String getDesc_text() {
        return desc_text;
    }

    public String getKey_title() {
        return key_title;
    }
}

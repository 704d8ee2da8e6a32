/*
 * Game type entry with id, title and logo path, fixed at construction since no setters exist.
 */
package com.garnevan.adelica.Models;

public class GameTypeItem {
    private long id;
    private String title;
    private String img_logo;

    /**
     * Stores the three values exactly as passed, with no null checks.
     */
    public GameTypeItem(long id, String title, String img_logo) {
        this.id = id;
        this.title = title;
        this.img_logo = img_logo;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg_logo() {
        return img_logo;
    }

}

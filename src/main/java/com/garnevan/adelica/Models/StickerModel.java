/*
 * Holds one sticker's id, title, type and image path; the type field and its getter are named
 * sicker_type.
 */
package com.garnevan.adelica.Models;

public class StickerModel {

    private int id;
    private String title;
    private int sicker_type;
    private String image_path;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getSicker_type() {
        return sicker_type;
    }

    public String getImage_path() {
        return image_path;
    }
}

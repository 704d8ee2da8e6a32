/*
 * Holds one shop entry as read-only fields, with its awards in a list that getPackage_awards
 * returns as is.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class ShopItems {

    private long id;
    private String title;
    private String image;
    private String banner_image;
    private int type;
    private int price;
    private int price_type;
    private ArrayList<PackageAward> package_awards;

    public long getId() {
        return id;
    }

    /**
     * Returns the long id as decimal text, so 42 becomes "42".
     */
    public String getStringId() {
        return String.valueOf(id);
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getBanner_image() {
        return banner_image;
    }

    public int getType() {
        return type;
    }

    public int getPrice() {
        return price;
    }

    public int getPrice_type() {
        return price_type;
    }

    /**
     * Returns the stored list itself, so callers that add or remove items change this entry.
     */
    public ArrayList<PackageAward> getPackage_awards() {
        return package_awards;
    }
}

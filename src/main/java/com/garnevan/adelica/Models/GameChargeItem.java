/*
 * Read-only description of one charge entry: id, titles, image path, integer charge and price
 * types, and a price.
 */
package com.garnevan.adelica.Models;

public class GameChargeItem {
    private int id;
    private String title;
    private String image_path;
    /**
     * charge_type and price_type are raw ints that this class stores but does not interpret.
     */
    private int charge_type;
    private int price_type;
    private int price;
    private String charge_title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage_path() {
        return image_path;
    }

    public int getCharge_type() {
        return charge_type;
    }

    public int getPrice_type() {
        return price_type;
    }

    public int getPrice() {
        return price;
    }

    public String getCharge_title() {
        return charge_title;
    }
}

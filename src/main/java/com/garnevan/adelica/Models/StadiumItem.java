/*
 * Holds one stadium's id, title, extended image, charge type, price type and price, with no
 * setters.
 */
package com.garnevan.adelica.Models;

public class StadiumItem {

    private int id;
    private String title;
    private String extended_image;
    private int charge_type;
    private int price_type;
    private int price;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returned exactly as stored; nothing here decodes or checks it.
     */
    public String getExtended_image() {
        return extended_image;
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
}

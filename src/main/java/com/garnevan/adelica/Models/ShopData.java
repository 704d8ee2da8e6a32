/*
 * Groups a list of ShopItems under an int type, together with a bouncing flag, and unlike the
 * other models here it has a setter for every field.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class ShopData {

    private int type;
    private ArrayList<ShopItems> items;

    /**
     * A boxed Boolean that starts at false; setBouncing(null) is accepted, and unboxing
     * getBouncing after that throws NullPointerException.
     */
    private Boolean bouncing=false;


    public int getType() {
        return type;
    }

    public ArrayList<ShopItems> getItems() {
        return items;
    }

    public Boolean getBouncing() {
        return bouncing;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setItems(ArrayList<ShopItems> items) {
        this.items = items;
    }

    public void setBouncing(Boolean bouncing) {
        this.bouncing = bouncing;
    }
}

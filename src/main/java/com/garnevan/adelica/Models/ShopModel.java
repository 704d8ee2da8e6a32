/*
 * Wraps a status string and a list of ShopData entries, read only through getters.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class ShopModel {

    private String status;
    private ArrayList<ShopData> response;

    public String getStatus() {
        return status;
    }

    public ArrayList<ShopData> getResponse() {
        return response;
    }
}

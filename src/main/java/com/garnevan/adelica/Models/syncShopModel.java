/*
 * Same shape as syncDataType: an int id with image_path and image_base64 strings, read only
 * through getters.
 */
package com.garnevan.adelica.Models;

public class syncShopModel {
    private int id;
    private String image_path;
    private String image_base64;

    public int getId() {
        return id;
    }

    public String getImage_path() {
        return image_path;
    }

    public String getImage_base64() {
        return image_base64;
    }
}

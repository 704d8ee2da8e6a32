/*
 * Pairs a logo id with its img_group string, one entry of ClanLogoModel.
 */
package com.garnevan.adelica.Models;

public class ClanLogoItem {

    private int id;
    private String img_group;

    public int getId() {
        return id;
    }

    public String getImg_group() {
        return img_group;
    }
}

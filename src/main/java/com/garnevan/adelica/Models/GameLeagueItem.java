/*
 * One league entry: id, title, logo path and a cup range given by min_cup and max_cup, stored as
 * given with no ordering enforced between them.
 */
package com.garnevan.adelica.Models;

public class GameLeagueItem {
    private int id;
    private String title;
    private String img_logo;
    private int min_cup;
    private int max_cup;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg_logo() {
        return img_logo;
    }

    public int getMin_cup() {
        return min_cup;
    }

    public int getMax_cup() {
        return max_cup;
    }
}

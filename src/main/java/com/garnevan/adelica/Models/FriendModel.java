/*
 * Response wrapper pairing a status string and an int user_pts with the list of FriendItem
 * entries. getResponse returns the stored list itself.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class FriendModel {
    private String status;
    private int user_pts;
    private ArrayList<FriendItem> response;

    public String getStatus() {
        return status;
    }

    public int getUser_pts() {
        return user_pts;
    }

    public ArrayList<FriendItem> getResponse() {
        return response;
    }
}

/*
 * Status string plus the list of GameRewardItem entries; getResponse returns the list itself,
 * which can be null.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class GameRewardModel {
    private String status;
    private ArrayList<GameRewardItem> response;

    public String getStatus() {
        return status;
    }

    public ArrayList<GameRewardItem> getResponse() {
        return response;
    }
}

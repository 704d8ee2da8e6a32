/*
 * Wraps an achievement list reply, made of a status string and its AchievementItem entries.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class AchievementModel {

    private String status;
    private ArrayList<AchievementItem> response;

    public String getStatus() {
        return status;
    }

    public ArrayList<AchievementItem> getResponse() {
        return response;
    }
}

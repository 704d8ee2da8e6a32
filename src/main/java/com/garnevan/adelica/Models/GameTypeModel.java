/*
 * Status string plus the list of GameTypeItem entries returned by getResponse.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class GameTypeModel {
    private String status;
    private ArrayList<GameTypeItem> response;

    public String getStatus() {
        return status;
    }

    public ArrayList<GameTypeItem> getResponse() {
        return response;
    }
}

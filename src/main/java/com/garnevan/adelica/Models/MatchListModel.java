/*
 * Status string plus the list of MatchListItem rows; getResponse returns the stored list.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class MatchListModel {
    private String status;
    private ArrayList<MatchListItem> response;

    public String getStatus() {
        return status;
    }

    public ArrayList<MatchListItem> getResponse() {
        return response;
    }
}

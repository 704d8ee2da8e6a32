/*
 * Wraps a status string and the list of TournamenlListItem rows returned by getResponse.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class TournamentListModel {

    private String status;
    private ArrayList<TournamenlListItem> response;

    public String getStatus() {
        return status;
    }

    public ArrayList<TournamenlListItem> getResponse() {
        return response;
    }
}

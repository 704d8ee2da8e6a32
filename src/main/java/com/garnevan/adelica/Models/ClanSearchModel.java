/*
 * Wraps a clan search reply, made of a status string and a list of ClanListItem results.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class ClanSearchModel {

    private String status;
    private ArrayList<ClanListItem> response;

    public String getStatus() {
        return status;
    }

    public ArrayList<ClanListItem> getResponse() {
        return response;
    }
}

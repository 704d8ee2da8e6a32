/*
 * Wraps a clan logo reply, made of a status string and the list of ClanLogoItem entries.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class ClanLogoModel {

    private String status;
    private ArrayList<ClanLogoItem> response;

    public String getStatus() {
        return status;
    }

    public ArrayList<ClanLogoItem> getResponse() {
        return response;
    }
}

/*
 * Wraps a list of PredictionItem entries with a String status; the list is returned by reference
 * and is null if never filled.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class PredictionModel {
    private String status;
    private ArrayList<PredictionItem> response;

    public String getStatus() {
        return status;
    }

    public ArrayList<PredictionItem> getResponse() {
        return response;
    }
}

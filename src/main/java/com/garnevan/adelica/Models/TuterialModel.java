/*
 * Wraps a status string and the list of TuterialItem entries returned by getResponse.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class TuterialModel {

    private String status;
    private ArrayList<TuterialItem> response;

    public String getStatus() {
        return status;
    }

    public ArrayList<TuterialItem> getResponse() {
        return response;
    }
}

/*
 * Wraps a list of RejectReasonItem entries with a String status; the list is returned by reference
 * and may be null.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class RejectReasonModel {
    private String status;
    private ArrayList<RejectReasonItem> response;

    public String getStatus() {
        return status;
    }

    public ArrayList<RejectReasonItem> getResponse() {
        return response;
    }
}

/*
 * Status string plus one MatchItem holding a match and its detail entries.
 */
package com.garnevan.adelica.Models;

public class MatchModel {
    private String status;
    private MatchItem response;

    public String getStatus() {
        return status;
    }

    public MatchItem getResponse() {
        return response;
    }
}

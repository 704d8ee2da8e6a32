/*
 * Status plus two GameSummeryItem totals, one under our_summey and one under opp_summey; either
 * can be null.
 */
package com.garnevan.adelica.Models;

public class GameSummeryModel {
    private String status;
    private GameSummeryItem our_summey;
    private GameSummeryItem opp_summey;

    public String getStatus() {
        return status;
    }

    public GameSummeryItem getOur_summey() {
        return our_summey;
    }

    public GameSummeryItem getOpp_summey() {
        return opp_summey;
    }
}

/*
 * Groups a tournament, its challenge data and the per-player detail rows. All three types must be
 * Serializable for this class to serialize.
 */
package com.garnevan.adelica.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class TournamentItem implements Serializable {
    private Tournament tournament;
    private ChallangeItem challenge_data;
    private ArrayList<TornamentDetail> tornament_detail;

    public Tournament getTournament() {
        return tournament;
    }

    public ChallangeItem getChallenge_data() {
        return challenge_data;
    }

    public ArrayList<TornamentDetail> getTornament_detail() {
        return tornament_detail;
    }
}

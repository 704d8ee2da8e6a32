/*
 * Holds one tournament list row: tournament and challenge ids, two start date strings, status, the
 * player's score, time, grade and finished value, a title and step prizes.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class TournamenlListItem {

    private long id;
    private int challenge_id;
    /**
     * Kept as plain strings; this class neither parses nor compares the two dates.
     */
    private String start_date;
    private String p_start_date;
    private int status;
    private int player_id;
    private int score;
    private int time;
    private int grade;
    private int finished;
    private String title;
    /**
     * Step prizes use PrizeModel and are returned as stored by getStep_prize.
     */
    private ArrayList<PrizeModel> step_prize;

    public long getId() {
        return id;
    }

    public int getChallenge_id() {
        return challenge_id;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getP_start_date() {
        return p_start_date;
    }

    public int getStatus() {
        return status;
    }

    public int getPlayer_id() {
        return player_id;
    }

    public int getScore() {
        return score;
    }

    public int getTime() {
        return time;
    }

    public int getGrade() {
        return grade;
    }

    public int getFinished() {
        return finished;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<PrizeModel> getStep_prize() {
        return step_prize;
    }
}

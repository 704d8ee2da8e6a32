/*
 * Describes one game between a home side and an away side, each with an id, name, image, result
 * and prediction, plus two time strings and an int status. All fields are read-only here and
 * default to 0 or null.
 */
package com.garnevan.adelica.Models;

public class PredictionItem {
    private int id;
    private int home_id;
    private String home_name;
    private String home_image;
    /**
     * Result and prediction are separate ints with no null state, so an unfilled value reads 0
     * exactly like a real score of zero.
     */
    private int home_result;
    private int home_prediction;
    private int away_id;
    private String away_name;
    private String away_image;
    private int away_result;
    private int away_prediction;
    /**
     * Both time fields are kept as raw strings; nothing here parses or compares them, so sorting
     * games by time needs parsing first.
     */
    private String game_time;
    private String p_game_time;
    private int status;

    public int getId() {
        return id;
    }

    public int getHome_id() {
        return home_id;
    }

    public String getHome_name() {
        return home_name;
    }

    public String getHome_image() {
        return home_image;
    }

    public int getHome_result() {
        return home_result;
    }

    public int getHome_prediction() {
        return home_prediction;
    }

    public int getAway_id() {
        return away_id;
    }

    public String getAway_name() {
        return away_name;
    }

    public String getAway_image() {
        return away_image;
    }

    public int getAway_result() {
        return away_result;
    }

    public int getAway_prediction() {
        return away_prediction;
    }

    public String getGame_time() {
        return game_time;
    }

    public String getP_game_time() {
        return p_game_time;
    }

    public int getStatus() {
        return status;
    }
}

/*
 * Holds one player's row in a tournament: ids, avatar, username, score, time, finished value and
 * grade, all read-only.
 */
package com.garnevan.adelica.Models;

import java.io.Serializable;

/**
 * Must stay Serializable, because TournamentItem, which is Serializable, holds a list of these and
 * Java serialization fails on any non-serializable element.
 */
public class TornamentDetail implements Serializable
{
    private int id;
    private int tournament_id;
    private int player_id;
    private String avatar;
    private String username;
    private int score;
    private int time;
    private int finished;
    private int grade;

    public int getId() {
        return id;
    }

    public int getTournament_id() {
        return tournament_id;
    }

    public int getPlayer_id() {
        return player_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUsername() {
        return username;
    }

    public int getScore() {
        return score;
    }

    public int getTime() {
        return time;
    }

    public int getFinished() {
        return finished;
    }

    public int getGrade() {
        return grade;
    }
}

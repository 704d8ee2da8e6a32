/*
 * Holds one of a user's favourite teams: the row id, the user and team ids, the team name and its
 * logo, all read only through getters.
 */
package com.garnevan.adelica.Models;

public class FavoriteTeam {

    private long id;
    private long userid;
    private long teamid;
    private String team_name;
    private String logo;

    public long getId() {
        return id;
    }

    public long getUserid() {
        return userid;
    }

    public long getTeamid() {
        return teamid;
    }

    public String getTeam_name() {
        return team_name;
    }

    public String getLogo() {
        return logo;
    }
}

/*
 * Read-only row for one user in a list: numeric id, username, ref_id, avatar and badge_name
 * strings, plus league_id and cup count. Only getters exist, and nothing here checks or fills the
 * values.
 */
package com.garnevan.adelica.Models;

public class userListItem {
    private long id;
    private String username;
    private String ref_id;
    private String avatar;
    private String badge_name;
    private int league_id;
    private int cups;

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getRef_id() {
        return ref_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBadge_name() {
        return badge_name;
    }

    public int getLeague_id() {
        return league_id;
    }

    public int getCups() {
        return cups;
    }
}

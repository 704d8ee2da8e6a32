/*
 * Read-only record of one friend entry: profile fields (name, avatar, badge, league) plus several
 * integer counters. Nothing in the class writes the fields, so each keeps its Java default (null
 * or 0) unless filled from outside.
 */
package com.garnevan.adelica.Models;

public class FriendItem {
    private long id;
    /**
     * Boxed Long, so unlike id it can be null; unboxing a null returned by getFriend_id throws
     * NullPointerException.
     */
    private Long friend_id;
    private String username;
    private String avatar;
    private String badge_name;
    private int league_id;
    private int view_type;
    private int cups;
    private int coins;
    private int gem;
    private int score;
    private int cashs;

    public long getId() {
        return id;
    }

    public Long getFriend_id() {
        return friend_id;
    }

    public String getUsername() {
        return username;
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

    public int getCoins() {
        return coins;
    }

    public int getGem() {
        return gem;
    }

    public int getScore() {
        return score;
    }

    public int getCashs() {
        return cashs;
    }

    public int getView_type() {
        return view_type;
    }
}

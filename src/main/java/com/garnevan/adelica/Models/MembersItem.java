/*
 * Holds one member record tied to a war through war_id and to a user through user_id, with score
 * and time numbers, a nested PrizeModel reward, a claim flag and status, and display data such as
 * username, badge, cups and avatar. No constructor or setter is shown, so every field keeps its
 * Java default (0 or null) unless something outside the class fills it.
 */
package com.garnevan.adelica.Models;

public class MembersItem {
    private long id;
    private long war_id;
    private long user_id;
    private int user_point;
    private int user_time;
    /**
     * A nested object rather than separate counters, so when no reward is filled this stays null
     * and callers of getReward must check it before reading gold or gem.
     */
    private PrizeModel reward;
    /**
     * Kept as an int, not a boolean, so any value supplied is kept as is, and an absent value
     * reads 0.
     */
    private int is_claimed;
    private int status;
    private String pushe_id;
    private String username;
    private String badge_name;
    private int cups;
    private String avatar;
    private String roll_title;
    private int member_roll;

    public long getId() {
        return id;
    }

    public long getWar_id() {
        return war_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public int getUser_point() {
        return user_point;
    }

    public int getUser_time() {
        return user_time;
    }

    public PrizeModel getReward() {
        return reward;
    }

    public int getIs_claimed() {
        return is_claimed;
    }

    public int getStatus() {
        return status;
    }

    public String getPushe_id() {
        return pushe_id;
    }

    public String getUsername() {
        return username;
    }

    public String getBadge_name() {
        return badge_name;
    }

    public int getCups() {
        return cups;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRoll_title() {
        return roll_title;
    }

    public int getMember_roll() {
        return member_roll;
    }
}

/*
 * Describes one clan member: the ids of the row, the clan and the user, plus the member's name,
 * avatar, badge, pushe_id, cups, clan score, member_roll and roll_title. The fields are public, so
 * any code can read or write them directly as well as through the getters.
 */
package com.garnevan.adelica.Models;

public class ClanMemberItem {

    public long id;
    public long clan_id;
    public long user_id;
    public String pushe_id;
    public long clan_score;
    public String username;
    public String avatar;
    public String badge_name;
    public int member_roll;
    public String roll_title;
    public int cups;

    public long getId() {
        return id;
    }

    public long getClan_id() {
        return clan_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public long getClan_score() {
        return clan_score;
    }

    public String getPushe_id() {
        return pushe_id;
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

    public int getMember_roll() {
        return member_roll;
    }

    public String getRoll_title() {
        return roll_title;
    }

    public int getCups() {
        return cups;
    }
}

/*
 * Describes the user's clan: its title, status, type, logo, points, the member_roll and clan_roll
 * values and the member list. WarResultFragment reads clan_title and caln_logo from it, through
 * the cached user data, to draw the user's own clan.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class CalnData {

    private long clanid;
    private String clan_title;
    private String clan_status;
    private String clan_type;
    /**
     * Held as a String here, while ClanItemModel and ClanListItem hold require_trophy as an int.
     */
    private String require_trophy;
    private String caln_logo;
    private int clan_point;
    private int member_roll;
    private String clan_roll;
    private ArrayList<ClanMemberItem> clanMembers;

    public long getClanid() {
        return clanid;
    }

    public String getClan_title() {
        return clan_title;
    }

    public String getClan_status() {
        return clan_status;
    }

    public String getClan_type() {
        return clan_type;
    }

    public String getRequire_trophy() {
        return require_trophy;
    }

    public String getCaln_logo() {
        return caln_logo;
    }

    public int getClan_point() {
        return clan_point;
    }

    public int getMember_roll() {
        return member_roll;
    }

    public String getClan_roll() {
        return clan_roll;
    }

    public ArrayList<ClanMemberItem> getClanMembers() {
        return clanMembers;
    }
}

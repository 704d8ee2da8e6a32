/*
 * Read-only record of one war: its own id, status, points and start time beside the opposing war's
 * id, clan id, clan title, logo and points, plus a list of MembersItem entries. Every field has
 * only a getter, so values are filled from outside this class.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class WarItem {
    private long id;
    private int status;
    private int war_point;
    private String start_time;
    private long opp_war_id;
    private ArrayList<MembersItem> members;
    private long opp_clan_id;
    private String opp_clan_title;
    private String opp_clan_logo;
    private int opp_war_point;

    public long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getWar_point() {
        return war_point;
    }

    public String getStart_time() {
        return start_time;
    }

    public long getOpp_war_id() {
        return opp_war_id;
    }

    /**
     * Returns the list object held in the field itself, so a caller's edits change this item's
     * members; it is null if the field was never assigned.
     */
    public ArrayList<MembersItem> getMembers() {
        return members;
    }

    public long getOpp_clan_id() {
        return opp_clan_id;
    }

    public String getOpp_clan_title() {
        return opp_clan_title;
    }

    public String getOpp_clan_logo() {
        return opp_clan_logo;
    }

    public int getOpp_war_point() {
        return opp_war_point;
    }
}

/*
 * Describes one clan in a list or search result, without clan_status or members; ClanSearchModel
 * carries a list of these. Its fields are private and read only through getters, with clan_type
 * held as a number next to its clan_type_title.
 */
package com.garnevan.adelica.Models;

public class ClanListItem {

    private long id;
    private String title;
    private String caln_logo;
    private int clan_point;
    private int clan_score;
    private int require_trophy;
    private int clan_tag;
    private int member_count;
    private int clan_type;
    private String clan_type_title;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCaln_logo() {
        return caln_logo;
    }

    public int getClan_point() {
        return clan_point;
    }

    public int getClan_score() {
        return clan_score;
    }

    public int getRequire_trophy() {
        return require_trophy;
    }

    public int getClan_tag() {
        return clan_tag;
    }

    public int getMember_count() {
        return member_count;
    }

    public int getClan_type() {
        return clan_type;
    }

    public String getClan_type_title() {
        return clan_type_title;
    }
}

/*
 * Read-only snapshot of one user's profile and state. It holds identifiers, name and email, cups,
 * level and league, match statistics, stadium data, currency counters, extra-game, freeze and bomb
 * counts, video timing strings, and two push identifiers. Every field is private with a getter and
 * no setter, so nothing in this class changes it. Unfilled values keep Java defaults: null for
 * strings and 0 for numbers.
 */
package com.garnevan.adelica.Models;

public class MainInfo {
    private long id;
    /**
     * ref_id is a String kept apart from the numeric id; the class does not relate the two.
     */
    private String ref_id;
    private String username;
    private String email;
    private int cups;
    private int level;
    private String badge_name;
    private int win_count;
    private int draw_count;
    private int lose_count;
    private int clean_sheet_count;
    private int six_on_row_count;
    private int max_point;
    private int max_wins_count;
    private int max_points_gain;
    /**
     * stadium, stadium_base64 and stadium_icon are kept side by side and returned unchanged; no
     * decoding happens here.
     */
    private String stadium;
    private String stadium_base64;
    private String stadium_icon;
    private int coins;
    private int gem;
    private int level_gains;
    private String avatar;
    /**
     * An int status code, unlike the String status of the wrapper models; its values are not
     * interpreted here.
     */
    private int status;
    private int league_id;
    private int extra_games;
    private int extra_type;
    /**
     * finish_extra_time, next_watch_video and next_video_prize are raw strings, so any parsing or
     * time comparison falls to the caller.
     */
    private String finish_extra_time;
    private int freeze;
    private int bomb;
    private int video;
    private String next_watch_video;
    private String next_video_prize;
    private int cashs;
    /**
     * Both push identifiers are plain strings and either can be null.
     */
    private String one_signal_id;
    private String pushe_id;

    public long getId() {
        return id;
    }

    public String getRef_id() {
        return ref_id;
    }

    public String getUsername() {
        return username;
    }

    public String getOne_signal_id() {
        return one_signal_id;
    }

    public String getPushe_id() {
        return pushe_id;
    }

    public String getEmail() {
        return email;
    }

    public int getCups() {
        return cups;
    }

    public int getLevel() {
        return level;
    }

    public String getBadge_name() {
        return badge_name;
    }

    public int getWin_count() {
        return win_count;
    }

    public int getDraw_count() {
        return draw_count;
    }

    public int getLose_count() {
        return lose_count;
    }

    public int getClean_sheet_count() {
        return clean_sheet_count;
    }

    public int getSix_on_row_count() {
        return six_on_row_count;
    }

    public int getMax_point() {
        return max_point;
    }

    public int getMax_wins_count() {
        return max_wins_count;
    }

    public int getMax_points_gain() {
        return max_points_gain;
    }

    public String getStadium() {
        return stadium;
    }

    public String getStadium_base64() {
        return stadium_base64;
    }

    public String getStadium_icon() {
        return stadium_icon;
    }

    public int getCoins() {
        return coins;
    }

    public int getCashs() {
        return cashs;
    }

    public int getGem() {
        return gem;
    }

    public int getLevel_gains() {
        return level_gains;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getStatus() {
        return status;
    }

    public int getLeague_id() {
        return league_id;
    }

    public int getExtra_games() {
        return extra_games;
    }

    public int getExtra_type() {
        return extra_type;
    }

    public String getFinish_extra_time() {
        return finish_extra_time;
    }

    public int getVideo() {
        return video;
    }

    public String getNext_watch_video() {
        return next_watch_video;
    }

    public String getNext_video_prize() {
        return next_video_prize;
    }

    public int getFreeze() {
        return freeze;
    }

    public int getBomb() {
        return bomb;
    }
}

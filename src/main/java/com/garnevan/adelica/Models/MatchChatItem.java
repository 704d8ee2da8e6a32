/*
 * One chat entry in a match: sender fields (user_id, username, avatar, pushe_id), the match id,
 * the sticker with its title, image and type, a due_date string and a view_type int. It is
 * read-only through getters.
 */
package com.garnevan.adelica.Models;

public class MatchChatItem {
    private long id;
    private int sticker_id;
    private long user_id;
    private long match_id;
    /**
     * due_date stays a raw string and is not parsed here.
     */
    private String due_date;
    private String username;
    private String sticker_title;
    private String sticker_image;
    private String avatar;
    private String pushe_id;
    private int sticker_type;
    private int view_type;

    public long getId() {
        return id;
    }

    public int getSticker_id() {
        return sticker_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public long getMatch_id() {
        return match_id;
    }

    public String getDue_date() {
        return due_date;
    }

    public String getUsername() {
        return username;
    }

    public String getSticker_title() {
        return sticker_title;
    }

    public String getSticker_image() {
        return sticker_image;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPushe_id() {
        return pushe_id;
    }

    public int getSticker_type() {
        return sticker_type;
    }

    public int getView_type() {
        return view_type;
    }
}

/*
 * Holds one clan chat entry: which clan and user it belongs to, its text and dates, the sender's
 * avatar, username, pushe_id and title, and an item_type. Apart from its constructor, the class
 * only exposes the fields through getters.
 */
package com.garnevan.adelica.Models;

public class ClanChatItem {

    private long id;
    private long clan_id;
    private long user_id;
    private String chat_text;
    private long ref_id;
    private String due_date;
    private String p_due_date;
    private String avatar;
    private String pushe_id;
    private String username;
    private String title;
    private int item_type;

    /**
     * Sets only the clan, user, text, p_due_date, username, title and item_type. On entries built
     * this way, id and ref_id stay 0, and due_date, avatar and pushe_id stay null.
     */
    public ClanChatItem(long clan_id, long user_id, String chat_text, String p_due_date, String username, String title, int item_type) {
        this.clan_id = clan_id;
        this.user_id = user_id;
        this.chat_text = chat_text;
        this.p_due_date = p_due_date;
        this.username = username;
        this.title = title;
        this.item_type = item_type;
    }

    public long getId() {
        return id;
    }

    public long getClan_id() {
        return clan_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public String getChat_text() {
        return chat_text;
    }

    public long getRef_id() {
        return ref_id;
    }

    public String getDue_date() {
        return due_date;
    }

    public String getP_due_date() {
        return p_due_date;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUsername() {
        return username;
    }

    public String getPushe_id() {
        return pushe_id;
    }

    public String getTitle() {
        return title;
    }

    public int getItem_type() {
        return item_type;
    }
}

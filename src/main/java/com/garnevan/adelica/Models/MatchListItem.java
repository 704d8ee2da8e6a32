/*
 * Row of a match list. It holds the match id and, for both players, their ids, results, names,
 * cups, levels and avatars. It also holds status, turn, is_home, a status_result text, a
 * start-time string and a gift flag. gift_achieved is the one field with a setter; every other
 * field is read-only.
 */
package com.garnevan.adelica.Models;

public class MatchListItem {
    private long id;
    /**
     * Unlike the Long player ids in MatchData, these are primitive ints and cannot be null.
     */
    private int player1_id;
    private int player2_id;
    private int player1_result;
    private int player2_result;
    private String p_game_start;
    private String player1_username;
    private int player1_cup;
    private int player1_level;
    private String player1_avatar;
    private String player2_username;
    private int player2_cup;
    private int player2_level;
    private String player2_avatar;
    private int status;
    private int turn;
    private int is_home;
    private String status_result;
    private int gift_achieved;

    public long getId() {
        return id;
    }

    public int getPlayer1_id() {
        return player1_id;
    }

    public int getPlayer2_id() {
        return player2_id;
    }

    public int getPlayer1_result() {
        return player1_result;
    }

    public int getPlayer2_result() {
        return player2_result;
    }

    public String getP_game_start() {
        return p_game_start;
    }

    public String getPlayer1_username() {
        return player1_username;
    }

    public int getPlayer1_cup() {
        return player1_cup;
    }

    public int getPlayer1_level() {
        return player1_level;
    }

    public String getPlayer1_avatar() {
        return player1_avatar;
    }

    public String getPlayer2_username() {
        return player2_username;
    }

    public int getPlayer2_cup() {
        return player2_cup;
    }

    public int getPlayer2_level() {
        return player2_level;
    }

    public String getPlayer2_avatar() {
        return player2_avatar;
    }

    public int getStatus() {
        return status;
    }

    public int getTurn() {
        return turn;
    }

    /**
     * Returned as the raw int with no boolean conversion, unlike gift_achieved.
     */
    public int getIs_home() {
        return is_home;
    }

    public String getStatus_result() {
        return status_result;
    }

    /**
     * True only when gift_achieved equals 1.
     */
    public boolean isGift_achieved() {
        return gift_achieved == 1;
    }

    /**
     * Takes the raw int: setGift_achieved(1) makes isGift_achieved return true, while 0, 2 or any
     * other value makes it return false.
     */
    public void setGift_achieved(int gift_achieved) {
        this.gift_achieved = gift_achieved;
    }
}

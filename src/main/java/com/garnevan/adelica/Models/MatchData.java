/*
 * Core record of one match: ids of both players, their results, status, game type and a gift flag.
 */
package com.garnevan.adelica.Models;

public class MatchData {
    private long id;
    /**
     * Player ids are boxed Long and can be null; unboxing a null one throws NullPointerException.
     */
    private Long player1_id;
    private Long player2_id;
    private int player1_result;
    private int player2_result;
    private int status;
    private int game_type;
    private int gift_achieved;

    public long getId() {
        return id;
    }

    public Long getPlayer1_id() {
        return player1_id;
    }

    public Long getPlayer2_id() {
        return player2_id;
    }

    public int getPlayer1_result() {
        return player1_result;
    }

    public int getPlayer2_result() {
        return player2_result;
    }

    public int getStatus() {
        return status;
    }

    public int getGame_type() {
        return game_type;
    }

    /**
     * True only when gift_achieved is exactly 1; 0, 2 or any other value gives false.
     */
    public boolean isGiftAchieved() {
        return gift_achieved == 1;
    }
}

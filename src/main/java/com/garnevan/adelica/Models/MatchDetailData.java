/*
 * Detail entry for a match: game type and its name, both players' results each with a ResultPoint
 * sheet, a type int, and a last_questions string.
 */
package com.garnevan.adelica.Models;

public class MatchDetailData {
    private long id;
    private int game_type;
    private String game_type_name;
    private int player1_result;
    private int player2_result;
    private ResultPoint player1_result_sheet;
    private ResultPoint player2_result_sheet;
    private int type;
    /**
     * last_questions is a single String returned as is; no splitting or parsing happens here.
     */
    private String last_questions;

    /**
     * Fills only id and type, with the int matchId widening to the long id. game_type, the
     * results, both sheets and last_questions stay at 0 or null.
     */
    public MatchDetailData(int matchId, int type) {
        this.id = matchId;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public int getGame_type() {
        return game_type;
    }

    public String getGame_type_name() {
        return game_type_name;
    }

    public int getPlayer1_result() {
        return player1_result;
    }

    public int getPlayer2_result() {
        return player2_result;
    }

    public ResultPoint getPlayer1_result_sheet() {
        return player1_result_sheet;
    }

    public ResultPoint getPlayer2_result_sheet() {
        return player2_result_sheet;
    }

    public int getType() {
        return type;
    }

    public String getLast_questions() {
        return last_questions;
    }
}

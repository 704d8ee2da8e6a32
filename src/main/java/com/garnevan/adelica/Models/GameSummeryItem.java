/*
 * Four integer totals: all gamers, gamers who played, summed points and summed time. They are
 * read-only and 0 when unset.
 */
package com.garnevan.adelica.Models;

public class GameSummeryItem {
    private int all_gamers;
    private int played_gamers;
    private int sum_user_point;
    private int sum_user_time;

    public int getSum_user_point() {
        return sum_user_point;
    }

    public int getSum_user_time() {
        return sum_user_time;
    }

    public int getAll_gamers() {
        return all_gamers;
    }

    public int getPlayed_gamers() {
        return played_gamers;
    }
}

/*
 * Carries three counts, ach_count, not_count and all_nots, as plain ints with getters only; each
 * reads 0 when never filled.
 */
package com.garnevan.adelica.Models;

public class Nots_Achv {
    private int ach_count;
    private int not_count;
    private int all_nots;

    public int getAch_count() {
        return ach_count;
    }

    public int getNot_count() {
        return not_count;
    }

    public int getAll_nots() {
        return all_nots;
    }
}

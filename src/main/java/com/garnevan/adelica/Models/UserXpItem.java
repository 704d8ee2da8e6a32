/*
 * Holds one experience record, read-only: an id, xp, a from_xp to to_xp range and a level.
 */
package com.garnevan.adelica.Models;

public class UserXpItem {

    private int id;
    private int xp;
    private int from_xp;
    private int to_xp;
    private int level;

    public int getId() {
        return id;
    }

    public int getXp() {
        return xp;
    }

    public int getFrom_xp() {
        return from_xp;
    }

    public int getTo_xp() {
        return to_xp;
    }

    public int getLevel() {
        return level;
    }
}

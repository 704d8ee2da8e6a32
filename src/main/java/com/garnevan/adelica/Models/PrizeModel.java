/*
 * Holds five reward counts, gold, money, gem, freeze and bomb, each with a getter and a setter. It
 * is Serializable, so instances can go through Java serialization along with their int fields.
 * Both constructors are private, so code outside this class cannot call them.
 */
package com.garnevan.adelica.Models;

import java.io.Serializable;

public class PrizeModel implements Serializable {
    private int gold;
    private int money;
    private int gem;
    private int freeze;
    private int bomb;

    /**
     * Sets gold and money only; gem, freeze and bomb stay at 0.
     */
    private PrizeModel(int gold, int money) {
        this.gold = gold;
        this.money = money;
    }

    /**
     * Also sets gem, while freeze and bomb stay at 0.
     */
    private PrizeModel(int gold, int money, int gem) {
        this.gold = gold;
        this.money = money;
        this.gem = gem;
    }


    public int getGold() {
        return gold;
    }

    public int getMoney() {
        return money;
    }

    public int getGem() {
        return gem;
    }

    public int getFreeze() {
        return freeze;
    }

    public int getBomb() {
        return bomb;
    }


    public void setGold(int gold) {
        this.gold = gold;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setGem(int gem) {
        this.gem = gem;
    }

    public void setFreeze(int freeze) {
        this.freeze = freeze;
    }

    public void setBomb(int bomb) {
        this.bomb = bomb;
    }
}

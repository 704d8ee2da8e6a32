/*
 * Read-only reward entry: id, texts, an order position and four amounts named coin, money, xp and
 * cup.
 */
package com.garnevan.adelica.Models;

public class GameRewardItem {
    private int id;
    private String title;
    private String key_word;
    private String descrip;
    private int coin;
    private int money;
    private int xp;
    private int cup;
    private int order_pos;

    /**
     * This private constructor is the only one declared, so code outside the class cannot create
     * instances with new. It sets only the four amounts and leaves id, title, key_word, descrip
     * and order_pos at null or 0.
     */
    private GameRewardItem(int coin, int money, int xp, int cup) {
        this.coin = coin;
        this.money = money;
        this.xp = xp;
        this.cup = cup;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getKey_word() {
        return key_word;
    }

    public String getDescrip() {
        return descrip;
    }

    public int getCoin() {
        return coin;
    }

    public int getMoney() {
        return money;
    }

    public int getXp() {
        return xp;
    }

    public int getCup() {
        return cup;
    }

    public int getOrder_pos() {
        return order_pos;
    }
}

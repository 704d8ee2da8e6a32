/*
 * Holds one achievement: its text and logo, its coin, cash and level rewards, and the user's
 * progress toward max_point together with a claimed flag. The fields are private with getters
 * only, and nothing in the class changes them.
 */
package com.garnevan.adelica.Models;

public class AchievementItem {

    private long id;
    private String title;
    private String img_logo;
    private String description;
    private int type_id;
    private int coin_reward;
    private int cash_reward;
    private int level_gain_reward;
    private int max_point;
    private int pre_id;
    private int detail_id;
    private int progress;
    /**
     * Stored as an int rather than a boolean, so callers compare it numerically.
     */
    private int is_claimed;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg_logo() {
        return img_logo;
    }

    public String getDescription() {
        return description;
    }

    public int getType_id() {
        return type_id;
    }

    public int getCoin_reward() {
        return coin_reward;
    }

    public int getCash_reward() {
        return cash_reward;
    }

    public int getLevel_gain_reward() {
        return level_gain_reward;
    }

    public int getMax_point() {
        return max_point;
    }

    public int getPre_id() {
        return pre_id;
    }

    public int getDetail_id() {
        return detail_id;
    }

    public int getProgress() {
        return progress;
    }

    public int getIs_claimed() {
        return is_claimed;
    }
}

/*
 * Immutable description of one gift option: int image and title values, a reward type and amount,
 * and a Runnable tied to it. All five values are set once in the constructor and only read
 * afterwards.
 */
package com.garnevan.adelica.Models;

public class giftItem {
    private int img_icon;
    private int title;
    private int reward_type;
    private int reward;
    private Runnable action;

    public giftItem(int img_icon, int title, int reward_type, int reward, Runnable action) {
        this.img_icon = img_icon;
        this.title = title;
        this.reward_type = reward_type;
        this.reward = reward;
        this.action = action;
    }

    public int getImg_icon() {
        return img_icon;
    }

    public int getTitle() {
        return title;
    }

    public int getReward_type() {
        return reward_type;
    }

    public int getReward() {
        return reward;
    }

    public Runnable getAction() {
        return action;
    }
}

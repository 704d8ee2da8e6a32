/*
 * Groups a user's main info, favorite teams, Nots_Achv data, reward data and CalnData, each
 * exposed by a getter.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class UserData
{
    private MainInfo mainInfo;
    private ArrayList<FavoriteTeam> favoriteteams;
    private Nots_Achv nots_achv;
    /**
     * Reward data reuses PrizeModel, the same type that holds tournament step prizes.
     */
    private PrizeModel reward_data;
    private CalnData calnData;

    public MainInfo getMainInfo() {
        return mainInfo;
    }

    public ArrayList<FavoriteTeam> getFavoriteteams() {
        return favoriteteams;
    }

    public Nots_Achv getNots_achv() {
        return nots_achv;
    }

    public PrizeModel getReward_data() {
        return reward_data;
    }

    public CalnData getCalnData() {
        return calnData;
    }
}

/*
 * Status string plus a list of GiftRewards, whereas GameDataItem holds only one GiftRewards
 * object.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class GiftRewardModel {
    private String status;
    private ArrayList<GiftRewards> response;

    public String getStatus() {
        return status;
    }

    public ArrayList<GiftRewards> getResponse() {
        return response;
    }
}

/*
 * Groups three lists of syncDataType entries for match types, charge types and stadium data. Each
 * getter returns the stored list itself, which stays null unless assigned elsewhere.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class syncGameDataModel {
    private ArrayList<syncDataType> matchTypes;
    private ArrayList<syncDataType> chargeTypes;
    private ArrayList<syncDataType> stadiumData;

    public ArrayList<syncDataType> getMatchTypes() {
        return matchTypes;
    }

    public ArrayList<syncDataType> getChargeTypes() {
        return chargeTypes;
    }

    public ArrayList<syncDataType> getStadiumData() {
        return stadiumData;
    }
}

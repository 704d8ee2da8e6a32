/*
 * Pairs one MatchData with its list of MatchDetailData entries; either can be null.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class MatchItem {
    private MatchData matchData;
    private ArrayList<MatchDetailData> detailData;

    public MatchData getMatchData() {
        return matchData;
    }

    public ArrayList<MatchDetailData> getDetailData() {
        return detailData;
    }
}

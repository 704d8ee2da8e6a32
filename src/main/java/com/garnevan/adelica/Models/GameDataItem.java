/*
 * Bundles game configuration into one object. It holds lists of game types, reject reasons,
 * rewards, leagues, charges, stadiums, XP entries and TuterialItem sentences, plus integer
 * switches, counts, prices, per-store version numbers and one GiftRewards block. Every field is
 * private with only a getter, so nothing in this class changes it. A field never filled keeps its
 * Java default: null for lists, objects and onLineTime, and 0 for ints. The getters return the
 * stored lists themselves, not copies.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class GameDataItem {
    /**
     * Any of these lists can be null rather than empty when unset, so a caller iterating one needs
     * a null check first.
     */
    private ArrayList<GameTypeItem> gameTypes;
    private ArrayList<RejectReasonItem> rejectReason;
    private ArrayList<GameRewardItem> gameRewards;
    private ArrayList<GameLeagueItem> gameLeagues;
    private ArrayList<GameChargeItem> gameCharge;
    private ArrayList<StadiumItem> stadiumData;
    private ArrayList<UserXpItem> userXps;
    private ArrayList<TuterialItem> ghesarSentences;
    /**
     * Boxed Long, so absence reads as null; unboxing it directly in that case throws
     * NullPointerException.
     */
    private Long onLineTime;
    /**
     * One int per store or platform; any of them left unset reads 0.
     */
    private int androidForceUpdateVersion;
    private int androidForceUpdateVersionBazaar;
    private int androidForceUpdateVersionMyket;
    private int androidForceUpdateVersionIranApps;
    private int androidForceUpdateVersionSibApp;
    private int androidLastVersionVersionAndroid;
    private int androidForceUpdateVersionIOS;
    /**
     * The show*, has* and support flags are ints, not booleans. No conversion happens here, so
     * callers decide which values count as on.
     */
    private int showTaplighVideo;
    private int showSupportReward;
    private int showInstagram;
    private int showTaplighOnExtraGame;
    private int showTaplighOnGiftList;
    private int server_update;
    private int hasPrediction;
    private int zarrinpalSupport;
    private int warQuestionTime;
    private int warFreezeCount;
    private int warBombCount;
    /**
     * Each price is paired with a separate *_price_type int that is stored but not interpreted
     * here.
     */
    private int clan_create_price;
    private int clan_create_price_type;
    private int join_war_price;
    private int join_war_price_type;
    /**
     * A single object, whereas GiftRewardModel carries a list of GiftRewards.
     */
    private GiftRewards giftRewards;

    public ArrayList<GameTypeItem> getGameTypes() {
        return gameTypes;
    }

    public ArrayList<RejectReasonItem> getRejectReason() {
        return rejectReason;
    }

    public ArrayList<GameRewardItem> getGameRewards() {
        return gameRewards;
    }

    public ArrayList<GameLeagueItem> getGameLeagues() {
        return gameLeagues;
    }

    public ArrayList<GameChargeItem> getGameCharge() {
        return gameCharge;
    }

    public ArrayList<StadiumItem> getStadiumData() {
        return stadiumData;
    }

    public ArrayList<UserXpItem> getUserXps() {
        return userXps;
    }

    public ArrayList<TuterialItem> getGhesarSentences() {
        return ghesarSentences;
    }

    public Long getOnLineTime() {
        return onLineTime;
    }

    public int getAndroidForceUpdateVersion() {
        return androidForceUpdateVersion;
    }

    public int getAndroidForceUpdateVersionBazaar() {
        return androidForceUpdateVersionBazaar;
    }

    public int getAndroidForceUpdateVersionMyket() {
        return androidForceUpdateVersionMyket;
    }

    public int getAndroidForceUpdateVersionIranApps() {
        return androidForceUpdateVersionIranApps;
    }

    public int getAndroidForceUpdateVersionSibApp() {
        return androidForceUpdateVersionSibApp;
    }

    public int getAndroidLastVersionVersionAndroid() {
        return androidLastVersionVersionAndroid;
    }

    public int getAndroidForceUpdateVersionIOS() {
        return androidForceUpdateVersionIOS;
    }

    public int getShowTaplighVideo() {
        return showTaplighVideo;
    }

    public int getShowSupportReward() {
        return showSupportReward;
    }

    public int getShowInstagram() {
        return showInstagram;
    }

    public int getShowTaplighOnExtraGame() {
        return showTaplighOnExtraGame;
    }

    public int getShowTaplighOnGiftList() {
        return showTaplighOnGiftList;
    }

    public int getServer_update() {
        return server_update;
    }

    public int getHasPrediction() {
        return hasPrediction;
    }


    public int getZarrinpalSupport() {
        return zarrinpalSupport;
    }

    public int getWarQuestionTime() {
        return warQuestionTime;
    }

    public int getWarFreezeCount() {
        return warFreezeCount;
    }

    public int getWarBombCount() {
        return warBombCount;
    }

    public int getClan_create_price() {
        return clan_create_price;
    }

    public int getClan_create_price_type() {
        return clan_create_price_type;
    }

    public int getJoin_war_price() {
        return join_war_price;
    }

    public int getJoin_war_price_type() {
        return join_war_price_type;
    }

    public GiftRewards getGiftRewards() {
        return giftRewards;
    }


}

/*
 * Carries the reply to the GET_WAR_CLAN_DATA request that WarResultFragment makes: a status, the
 * clan, a WarItem in war_data, cheat_data and the unclaimed reward. WarResultFragment reads only
 * unclaimed_reward and never checks the status.
 */
package com.garnevan.adelica.Models;

public class ClanWarInfoModel {

    private String status;
    private ClanItemModel clan_data;
    private MembersItem unclaimed_reward;
    private WarItem war_data;
    private PrizeModel cheat_data;

    public String getStatus() {
        return status;
    }

    public ClanItemModel getClan_data() {
        return clan_data;
    }

    public WarItem getWar_data() {
        return war_data;
    }

    public MembersItem getUnclaimed_reward() {
        return unclaimed_reward;
    }

    public PrizeModel getCheat_data() {
        return cheat_data;
    }
}

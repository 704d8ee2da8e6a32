/*
 * Carries the GET_WAR_RESULT reply. WarResultFragment uses response only when status contains OK,
 * and it fills no views when the war's id is 0.
 */
package com.garnevan.adelica.Models;

public class ClanWarModel {

    private String status;
    private WarItem response;

    public String getStatus() {
        return status;
    }

    public WarItem getResponse() {
        return response;
    }

}

/*
 * Wraps a single-clan reply, made of a status string and one ClanItemModel.
 */
package com.garnevan.adelica.Models;

public class ClanModel {

    private String status;
    private ClanItemModel response;

    public String getStatus() {
        return status;
    }

    public ClanItemModel getResponse() {
        return response;
    }

}

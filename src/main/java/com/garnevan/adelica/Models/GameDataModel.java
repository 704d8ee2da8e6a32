/*
 * Wrapper holding a status string and the GameDataItem configuration as its response.
 */
package com.garnevan.adelica.Models;

public class GameDataModel {
    private String status;
    private GameDataItem response;

    public String getStatus() {
        return status;
    }

    public GameDataItem getResponse() {
        return response;
    }
}

/*
 * Wrapper holding a status string and a single GameChargeItem as its response.
 */
package com.garnevan.adelica.Models;

public class GameChargeModel {
    private String status;
    private GameChargeItem response;

    public String getStatus() {
        return status;
    }

    public GameChargeItem getResponse() {
        return response;
    }
}

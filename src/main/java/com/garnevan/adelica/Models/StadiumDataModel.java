/*
 * Pairs a status string with a single StadiumItem response, exposed only through getters.
 */
package com.garnevan.adelica.Models;

public class StadiumDataModel {

    private String status;
    private StadiumItem response;

    public String getStatus() {
        return status;
    }

    public StadiumItem getResponse() {
        return response;
    }
}

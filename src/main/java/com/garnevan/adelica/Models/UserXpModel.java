/*
 * Read-only holder pairing a status string with a UserXpItem response; no setter or constructor
 * here fills either field.
 */
package com.garnevan.adelica.Models;

public class UserXpModel {
    private String status;
    private UserXpItem response;

    public String getStatus() {
        return status;
    }

    public UserXpItem getResponse() {
        return response;
    }
}

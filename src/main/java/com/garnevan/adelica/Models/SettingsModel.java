/*
 * Pairs a String status with one SettingItem response, which is null when none was filled.
 */
package com.garnevan.adelica.Models;

public class SettingsModel {
    private String status;
    private SettingItem response;

    public String getStatus() {
        return status;
    }

    public SettingItem getResponse() {
        return response;
    }
}

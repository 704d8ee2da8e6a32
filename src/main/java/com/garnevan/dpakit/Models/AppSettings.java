/*
 * Filled by Gson in HandleServerConfig.getAppSettings; absent keys leave the URLs null and
 * maintenanceBreak false, which means no maintenance.
 */
package com.garnevan.dpakit.Models;

public class AppSettings {

    private String apiURL;
    private String mediaURL;
    private boolean maintenanceBreak;

    public String getApiURL() {
        return apiURL;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public boolean isMaintenanceBreak() {
        return maintenanceBreak;
    }
}

/*
 * Pairs a String status with one PackageAward response, which is null when none was filled.
 */
package com.garnevan.adelica.Models;

public class RewardCodeModel {
    private String status;
    private PackageAward response;

    public String getStatus() {
        return status;
    }

    public PackageAward getResponse() {
        return response;
    }
}

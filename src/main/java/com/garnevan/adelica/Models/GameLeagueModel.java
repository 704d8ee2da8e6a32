/*
 * Status plus one GameLeagueItem, exposed as public fields with no getters.
 */
package com.garnevan.adelica.Models;

public class GameLeagueModel {
    public String status;
    public GameLeagueItem response;
}

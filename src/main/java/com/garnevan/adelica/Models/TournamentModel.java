/*
 * Wraps a status string and one TournamentItem. It is Serializable, so the nested item must be
 * too.
 */
package com.garnevan.adelica.Models;

import java.io.Serializable;

public class TournamentModel implements Serializable
{

    private String status;
    private TournamentItem response;

    public String getStatus() {
        return status;
    }

    public TournamentItem getResponse() {
        return response;
    }

}

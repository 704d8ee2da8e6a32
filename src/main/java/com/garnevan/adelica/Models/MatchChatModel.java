/*
 * Status string plus the list of MatchChatItem entries for one response.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class MatchChatModel {
    private String status;
    private ArrayList<MatchChatItem> response;

    public String getStatus() {
        return status;
    }

    public ArrayList<MatchChatItem> getResponse() {
        return response;
    }
}

/*
 * Wraps a clan chat reply, made of a status string and the list of ClanChatItem entries.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class ClanChatModel {

    private String status;
    private ArrayList<ClanChatItem> response;

    public String getStatus() {
        return status;
    }

    public ArrayList<ClanChatItem> getResponse() {
        return response;
    }
}

/*
 * Wraps a status string and the list of userListItem results returned by getResponse.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class UserSearchModel {

    private String status;
    private ArrayList<userListItem> response;

    public String getStatus() {
        return status;
    }

    public ArrayList<userListItem> getResponse() {
        return response;
    }
}

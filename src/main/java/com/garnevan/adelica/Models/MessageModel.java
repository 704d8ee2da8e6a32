/*
 * Wraps a list of MessageItem entries with a String status; getResponse returns the list itself,
 * so changes a caller makes to it show in this object.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class MessageModel {
    private String status;
    private ArrayList<MessageItem> response;

    public String getStatus() {
        return status;
    }

    public ArrayList<MessageItem> getResponse() {
        return response;
    }
}

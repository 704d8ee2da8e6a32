/*
 * Wraps a list of QuestionItem entries with a String status; the list is returned by reference.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class QuestionModel {
    private String status;
    private ArrayList<QuestionItem> response;

    public String getStatus() {
        return status;
    }

    public ArrayList<QuestionItem> getResponse() {
        return response;
    }
}

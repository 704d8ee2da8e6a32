/*
 * Wraps a challenge list reply, made of a status string and ChallangeItem entries. It is
 * Serializable, so the whole list can be written together with its items.
 */
package com.garnevan.adelica.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class ChallangeModel implements Serializable {

    private String status;
    private ArrayList<ChallangeItem> response;

    public String getStatus() {
        return status;
    }

    public ArrayList<ChallangeItem> getResponse() {
        return response;
    }

}

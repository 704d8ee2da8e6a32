/*
 * Wraps a status string and the list of StickerModel entries returned by getResponse.
 */
package com.garnevan.adelica.Models;

import java.util.ArrayList;

public class StickersData {

    private String status;
    private ArrayList<StickerModel> response;

    public String getStatus() {
        return status;
    }

    public ArrayList<StickerModel> getResponse() {
        return response;
    }
}

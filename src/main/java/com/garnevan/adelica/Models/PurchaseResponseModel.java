/*
 * Wraps a single PurchaseResponseItem with a message and an int status, unlike the String status
 * used by the other wrappers here.
 */
package com.garnevan.adelica.Models;

public class PurchaseResponseModel {
    private int status;
    private String message;
    private PurchaseResponseItem response;

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }

    public PurchaseResponseItem getResponse() {
        return response;
    }
}

/*
 * Holds the details of one purchase: two state ints, a kind string, a developer payload string and
 * a purchase time.
 */
package com.garnevan.adelica.Models;

public class PurchaseResponseItem {
    private int consumptionState;
    private int purchaseState;
    private String kind;
    private String developerPayload;
    /**
     * A boxed Long, unlike the int fields, so it is null when unfilled, and unboxing it then
     * throws NullPointerException.
     */
    private Long purchaseTime;

    public int getConsumptionState() {
        return consumptionState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getKind() {
        return kind;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public Long getPurchaseTime() {
        return purchaseTime;
    }
}

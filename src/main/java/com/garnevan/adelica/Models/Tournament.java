/*
 * Holds a tournament's id, challenge id, start date string and status.
 */
package com.garnevan.adelica.Models;

import java.io.Serializable;

public class Tournament implements Serializable
{
    /**
     * A boxed Long, so getId can return null, and unboxing that null into a long throws.
     */
    private Long id;
    private int challenge_id;
    private String start_date;
    private int status;

    public Long getId() {
        return id;
    }

    public int getChallenge_id() {
        return challenge_id;
    }

    public String getStart_date() {
        return start_date;
    }

    public int getStatus() {
        return status;
    }
}

/*
 * Describes one challenge: its text and image, its kind and type, the entrance cost and the prizes
 * as PrizeModel values, a per-step prize list alongside progress_step, and a priority and
 * min_version. It is Serializable, and serializing it also writes the nested PrizeModel objects
 * and the list, so PrizeModel must be Serializable too.
 */
package com.garnevan.adelica.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class ChallangeItem implements Serializable {

    private int id;
    private String title;
    private String description;
    private String challenge_type;
    private int challenge_kind;
    private String challenge_img;
    private PrizeModel entrance;
    private PrizeModel guarantee_prize;
    private PrizeModel top_prize;
    private int progress_step;
    private int priority;
    private int min_version;
    /**
     * ArrayList is itself Serializable, so the list is written along with its items.
     */
    private ArrayList<PrizeModel> step_prize;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getChallenge_type() {
        return challenge_type;
    }

    public int getChallenge_kind() {
        return challenge_kind;
    }

    public String getChallenge_img() {
        return challenge_img;
    }

    public PrizeModel getEntrance() {
        return entrance;
    }

    public PrizeModel getGuarantee_prize() {
        return guarantee_prize;
    }

    public PrizeModel getTop_prize() {
        return top_prize;
    }

    public ArrayList<PrizeModel> getStep_prize() {
        return step_prize;
    }

    public int getProgress_step() {
        return progress_step;
    }

    public int getPriority() {
        return priority;
    }

    public int getMin_version() {
        return min_version;
    }
}

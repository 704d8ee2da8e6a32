/*
 * Describes one question: its title, its answers as a nested AnsJSON, the id of the correct
 * answer, a category with a logo, a level, two image paths, a designer string and a reject reason.
 * All fields are read-only here.
 */
package com.garnevan.adelica.Models;

public class QuestionItem {
    private long id;
    private String title;
    private AnsJSON ans_json;
    /**
     * An int, so an unfilled value reads 0 and cannot be told apart from a real answer id of 0
     * should one exist.
     */
    private int ans_correct_id;
    private int category;
    private String category_logo;
    private int level;

    /**
     * q_image and q_full_image are separate path strings, and either may be null on its own.
     */
    private String q_image;
    private String q_full_image;
    private String designer;
    private String reject_reason;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public AnsJSON getAns_json() {
        return ans_json;
    }

    public int getAns_correct_id() {
        return ans_correct_id;
    }

    public int getCategory() {
        return category;
    }

    public String getCategory_logo() {
        return category_logo;
    }

    public int getLevel() {
        return level;
    }

    public String getQ_image() {
        return q_image;
    }

    public String getQ_full_image() {
        return q_full_image;
    }

    public String getDesigner() {
        return designer;
    }

    public String getReject_reason() {
        return reject_reason;
    }
}

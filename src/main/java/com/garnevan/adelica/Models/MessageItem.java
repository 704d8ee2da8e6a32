/*
 * Describes one message between a sender and a receiver by their long ids, with a type, subject,
 * contents, image path, two option strings, two date strings, the username and avatar shown with
 * it, and an int status. All fields are read-only here and default to 0 or null.
 */
package com.garnevan.adelica.Models;

public class MessageItem {
    private long id;
    private long sender_id;
    private long reciver_id;
    private int type;
    private String subject;
    private String contents;
    private String image_path;
    /**
     * Both option fields are plain strings with no meaning applied in this class, so whatever
     * reads them decides how to interpret them.
     */
    private String option_field;
    private String option_field_2;
    /**
     * message_date and p_message_date are both raw strings; nothing here parses them, so any date
     * comparison needs parsing first.
     */
    private String message_date;
    private String p_message_date;
    private String username;
    private String avatar;
    private int status;

    public long getId() {
        return id;
    }

    public long getSender_id() {
        return sender_id;
    }

    public long getReciver_id() {
        return reciver_id;
    }

    public int getType() {
        return type;
    }

    public String getSubject() {
        return subject;
    }

    public String getContents() {
        return contents;
    }

    public String getImage_path() {
        return image_path;
    }

    public String getOption_field() {
        return option_field;
    }

    public String getOption_field_2() {
        return option_field_2;
    }

    public String getMessage_date() {
        return message_date;
    }

    public String getP_message_date() {
        return p_message_date;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getStatus() {
        return status;
    }
}

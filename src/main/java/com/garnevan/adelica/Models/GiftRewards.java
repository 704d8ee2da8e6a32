/*
 * Integer values keyed by action, one field each for actions such as invite_friend, sign_up,
 * report_bug, video and change_name. They are read-only and read 0 when unset. The class adds no
 * logic, so what each number means is left to callers.
 */
package com.garnevan.adelica.Models;

public class GiftRewards {
    private int invite_friend;
    private int sign_up;
    private int google_sign_in;
    private int report_bug;
    private int comment;
    private int video;
    private int instagram;
    private int video_install;
    private int invited_user;
    private int change_name;

    public int getInvite_friend() {
        return invite_friend;
    }

    public int getSign_up() {
        return sign_up;
    }

    public int getGoogle_sign_in() {
        return google_sign_in;
    }

    public int getReport_bug() {
        return report_bug;
    }

    public int getComment() {
        return comment;
    }

    public int getVideo() {
        return video;
    }

    public int getInstagram() {
        return instagram;
    }

    public int getVideo_install() {
        return video_install;
    }

    public int getInvited_user() {
        return invited_user;
    }

    public int getChange_name() {
        return change_name;
    }
}

/*
 * Holds four strings with getters only, so they are filled by reflection, such as a JSON mapper;
 * any value never set stays null.
 */
package com.garnevan.adelica.Models;

public class AnsJSON {
    private String ans_1;
    private String ans_2;
    private String ans_3;
    private String ans_4;

    public String getAns_1() {
        return ans_1;
    }

    public String getAns_2() {
        return ans_2;
    }

    public String getAns_3() {
        return ans_3;
    }

    public String getAns_4() {
        return ans_4;
    }
}

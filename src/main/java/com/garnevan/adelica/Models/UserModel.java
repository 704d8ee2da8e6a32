/*
 * Wraps a status string and one UserData response.
 */
package com.garnevan.adelica.Models;

public class UserModel
{
    private String status ;
    private UserData response;

    public String getStatus() {
        return status;
    }

    public UserData getResponse() {
        return response;
    }
}

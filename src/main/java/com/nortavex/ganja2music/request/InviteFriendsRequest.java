/*
 * Request template for the server task "invite". It carries one email address, which stays null
 * until setEmail is called.
 */
package com.nortavex.ganja2music.request;

import com.nortavex.ganja2music.webservices.restful.templates.RequestTemplateInterface;

public class InviteFriendsRequest implements RequestTemplateInterface {

    @Override
    public String getTask() {
        return "invite";
    }

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}

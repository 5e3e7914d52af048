/*
 * Request bean for the contactUs task: getTask names the task and the three string fields carry
 * what the caller set, null until then. ContactUsResponse is the reply, whose status stays 0 when
 * the JSON has none.
 */
package com.nortavex.ganja2music.request;

import com.nortavex.ganja2music.webservices.restful.templates.RequestTemplateInterface;

/**
 * Request for the contactUs task; its parameters are name, email and message.
 */
public class ContactUsRequest implements RequestTemplateInterface {

    /**
     * A fixed name, independent of the field values.
     */
    @Override
    public String getTask() {
        return "contactUs";
    }

    private String name;
    private String email;
    private String message;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}

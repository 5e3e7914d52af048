package com.nortavex.ganja2music.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply to the contactUs task. Unknown JSON fields are ignored; status stays 0 when the JSON has none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactUsResponse {

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}

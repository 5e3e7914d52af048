package com.nortavex.ganja2music.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply to the invite task; status 1 means the invitation was sent. Unknown JSON fields are ignored; status stays 0 when the JSON has none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InviteFriendsResponse {

    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}

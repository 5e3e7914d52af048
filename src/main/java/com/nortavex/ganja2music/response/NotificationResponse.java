/*
 * Extends ArrayList of Notification so that Jackson can read a top-level JSON array directly into
 * this type.
 */
package com.nortavex.ganja2music.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nortavex.ganja2music.parts.Notification;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationResponse extends ArrayList<Notification> {
}

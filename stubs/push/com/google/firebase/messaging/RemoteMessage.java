/*
 * Stand-in for the Firebase message class, written for this project from the app's calls.
 * It is NOT the real Firebase library: a plain value holder (sender, data map, optional
 * notification title/body) that a host or a test builds with the public constructor or build().
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /**
     * @param from  the sender, e.g. "/topics/SOME_TOPIC"
     * @param data  the data payload (copied; null means none)
     * @param title notification title; when title and body are both null there is no notification
     * @param body  notification body
     */
    public RemoteMessage(String from, Map<String, String> data, String title, String body) {
        this.from = from;
        HashMap<String, String> copy = new HashMap<String, String>();
        if (data != null) {
            copy.putAll(data);
        }
        this.data = Collections.unmodifiableMap(copy);
        this.notification = (title == null && body == null) ? null : new Notification(title, body);
    }

    /** Same as the constructor. */
    public static RemoteMessage build(String from, Map<String, String> data, String title, String body) {
        return new RemoteMessage(from, data, title, body);
    }

    public String getFrom() {
        return from;
    }

    /** Never null; empty when the message has no data. */
    public Map<String, String> getData() {
        return data;
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    /** The visible part of a message. */
    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}

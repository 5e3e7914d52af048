package com.nortavex.ganja2music.assist;

import java.util.HashMap;

/**
 * Lets an adapter report a user action to its screen. actionId names the action (e.g. 1002 for a
 * row tap, 1003 for a slide tap) and params carries its values.
 */
public interface ActionTriggerDelegate {
    void actionTrigger(Object sender, int actionId, HashMap<String, Object> params);
}

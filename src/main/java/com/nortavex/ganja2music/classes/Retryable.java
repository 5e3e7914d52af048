package com.nortavex.ganja2music.classes;

/**
 * A screen that can repeat its last failed request; the retry popup calls retry().
 */
public interface Retryable {
    void retry();
}

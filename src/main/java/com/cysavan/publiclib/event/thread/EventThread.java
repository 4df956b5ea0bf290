package com.cysavan.publiclib.event.thread;

/**
 * The thread a {@link com.cysavan.publiclib.event.annotation.Subscribe} method is called on.
 */
public enum EventThread {
    /** The main (UI) thread. */
    MAIN_THREAD,
    /** A new thread for each event. */
    NEW_THREAD,
    /** The thread that posts the event. */
    IMMEDIATE
}

package com.cysavan.hileiaps.utils.process;

import org.jetbrains.annotations.NotNull;

/**
 * Singleton holding a single source of truth about whether the app is in the foreground.
 */
public final class AppLifecycleState {

    private static final AppLifecycleState instance = new AppLifecycleState();

    private AppLifecycleState() {
    }

    @NotNull
    public static AppLifecycleState getInstance() {
        return instance;
    }

    /**
     * Starts false, so the app counts as in the foreground until the setter says otherwise.
     */
    Boolean inBackground = false;

    public Boolean isInBackground() {
        return inBackground;
    }

    /**
     * Package-private, so only this package can change the state.
     */
    synchronized void setInBackground(boolean b) {
        inBackground = b;
    }
}

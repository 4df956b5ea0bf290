package com.cysavan.hileiaps.utils.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Log strategy with no log formatting , Used to print out the formatted message.
 */
public interface LogStrategy {

    /**
     * The tag may be null; the message is annotated never null.
     */
    void log(int priority, @Nullable String tag, @NonNull String message);
}

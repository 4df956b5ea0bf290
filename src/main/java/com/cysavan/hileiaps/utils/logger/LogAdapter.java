package com.cysavan.hileiaps.utils.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface LogAdapter {

    /**
     * Condition to perform a logging process
     *
     * @param priority log level of the message. Values are {@link
     *     android.util.Log#VERBOSE},{@link android.util.Log#DEBUG}, {@link android.util.Log#INFO},
     *     {@link android.util.Log#WARN}, {@link android.util.Log#ERROR}
     * @param tag tag of the message
     * @return If <code>true</code>, do logging process.
     */
    boolean isLoggable(int priority, @Nullable String tag);

    /**
     * Writes one message. The tag may be null, but the message is annotated non-null, so callers
     * pass at least an empty string.
     */
    void log(int priority, @Nullable String tag, @NonNull String message);
}

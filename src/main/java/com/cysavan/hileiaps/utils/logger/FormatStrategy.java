package com.cysavan.hileiaps.utils.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Strategy for one log call; the tag may be null, but the message is annotated never null.
 */
public interface FormatStrategy {
    /**
     * Used to chose a log strategy to print out a message
     *
     * @param priority priority of the message. e.g {@link android.util.Log#DEBUG}, {@link
     *     android.util.Log#ERROR}
     * @param tag tag in way of String
     * @param message to be logged
     */
    void log(int priority, @Nullable String tag, @NonNull String message);
}

package com.cysavan.hileiaps.utils.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Each level method takes a message plus optional args. t() returns a Printer, so a tag can be
 * chained before a call, e.g. t("Net").d("x").
 */
@SuppressWarnings("unused")
public interface Printer {

    /**
     * It is used to change the tag of the LogAdapter
     *
     * @param tag is the given string which will be used as the tag
     */
    Printer t(@Nullable String tag);

    /**
     * it is used to print out Verbose logs, you can pass more than 1 pair of the argument
     *
     * @param message is the object which you want to log
     * @param args are the given arguments which you want to log
     */
    void v(@NonNull String message, @Nullable Object... args);

    /**
     * it is used to print out Debug logs, you can pass more than 1 pair of the argument
     *
     * @param message is the object which you want to log
     * @param args are the given arguments which you want to log
     */
    void d(@NonNull String message, @Nullable Object... args);

    /**
     * it is used to print out Debug logs of an Object
     *
     * @param object is an Object which we want to log
     */
    void d(@Nullable Object object);

    /**
     * it is used to print out Error logs, you can pass more than 1 pair of the argument
     *
     * @param message is the object which you want to log
     * @param args are the given arguments which you want to log
     */
    void e(@NonNull String message, @Nullable Object... args);

    /**
     * it is used to print out Error logs, you can pass more than 1 pair of the argument along with
     * throwable message
     *
     * @param throwable is an exception which you want to log
     * @param message is the message which you want to log
     * @param args are the optionally passed string arguments
     */
    void e(@Nullable Throwable throwable, @NonNull String message, @Nullable Object... args);

    /**
     * it is used to print out Warn logs, you can pass more than 1 pair of the argument
     *
     * @param message is the object which you want to log
     * @param args are the given arguments which you want to log
     */
    void w(@NonNull String message, @Nullable Object... args);

    /**
     * it is used to print out Info logs, you can pass more than 1 pair of the argument
     *
     * @param message is the object which you want to log
     * @param args are the given arguments which you want to log
     */
    void i(@NonNull String message, @Nullable Object... args);

    /**
     * it is used to print out Assert logs, you can pass more than 1 pair of the argument
     *
     * @param message is the object which you want to log
     * @param args are the given arguments which you want to log
     */
    void wtf(@NonNull String message, @Nullable Object... args);

    /**
     * This method is used to pass JSON object to print out to logs
     *
     * @param json is the json object
     */
    void json(@Nullable String json);

    /**
     * This method is used to pass XML object (in String) to print out to logs
     *
     * @param xml xml in String object
     */
    void xml(@Nullable String xml);

    /**
     * Unlike the level methods, this one takes the priority and throwable directly, and the
     * message may be null.
     */
    void log(int priority, @Nullable String tag, @Nullable String message, @Nullable Throwable throwable);

    /** Clear all LogAdapters */
    void clearLogAdapters();

    /**
     * Adds an adapter to the set that clearLogAdapters empties; the adapter must not be null.
     */
    void addAdapter(@NonNull LogAdapter adapter);
}

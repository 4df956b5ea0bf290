/*
 * Singleton wrapper around the "sp_key" SharedPreferences file that stores meeting content, a
 * record tag, a largest tick and a search URL. The file is opened through LeiaBoxUtils' context on
 * the first getInstance, and one Editor made in the constructor is reused for every write, each of
 * which persists asynchronously through apply.
 */
package com.cysavan.publiclib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpKeyUtil {

    private static SpKeyUtil spUtil;
    private final SharedPreferences hmSpref;
    private final SharedPreferences.Editor editor;

    private static final String SP_NAME = "sp_key";
    private static final String APP_KEY = "appkey";
    private static final String SECRET = "secret";

    private static final String SEARCH_URL = "searchUrl";
    private static final String CONFERENCE_ID = "conferenceId";
    private static final String USER_ID = "userId";
    private static final String LARGEST_TICK = "largest_tick";

    public static final String MEETING_CONTENT = "MeetingContent";
    public static final String RECORD_TAG = "RecordTag";

    private SpKeyUtil() {
        // Uses the application context so the singleton does not hold a shorter-lived context.
        hmSpref = LeiaBoxUtils.getContext().getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        editor = hmSpref.edit();
        editor.apply();
    }

    /**
     * Builds the instance on the first call; later calls return the same one.
     */
    public static SpKeyUtil getInstance() {
        if (spUtil == null) {
            synchronized (SpKeyUtil.class) {
                if (spUtil == null) {
                    spUtil = new SpKeyUtil();
                }
            }
        }

        return spUtil;
    }

    public void setMeetingContent(String content) {
        editor.putString(MEETING_CONTENT, content);
        editor.apply();
    }

    public String getMeetingContent() {
        // Returns an empty string until setMeetingContent has stored a value; getRecordTag uses
        // the same default.
        return hmSpref.getString(MEETING_CONTENT, "");
    }

    public void setRecordTag(String content) {
        editor.putString(RECORD_TAG, content);
        editor.apply();
    }

    public String getRecordTag() {
        return hmSpref.getString(RECORD_TAG, "");
    }

    public void setLargestTick(long content) {
        editor.putLong(LARGEST_TICK, content);
        editor.apply();
    }

    public long getLargestTick() {
        // Returns 0 while no tick has been stored.
        return hmSpref.getLong(LARGEST_TICK, 0L);
    }


    public void setSearchUrl(String url) {
        editor.putString(SEARCH_URL, url);
        editor.apply();
    }

    public String getSearchUrl() {
        // Falls back to a fixed default URL while nothing is saved; since putString with null
        // removes the key, setSearchUrl(null) also brings back the default.
        return hmSpref.getString(SEARCH_URL, "http://search.example/base-service/service/S_BE_AS_03");
    }



}

/*
 * Singleton over the "guide_spref" SharedPreferences file holding a first-launch flag, an access
 * token with the time it was saved, and one shown flag per guide page. One Editor made in the
 * constructor is reused by all setters, each calling apply, so writes persist asynchronously.
 * Guide pages are addressed by the public GUIDE_PAGE_ names, and the two whiteboard names share
 * one stored flag.
 */
package com.cysavan.publiclib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {

    private static SpUtil spUtil;
    private final SharedPreferences hmSpref;
    private final SharedPreferences.Editor editor;

    private static final String SP_NAME = "guide_spref";

    private static final String IS_FIRST = "isFirst";

    private static final String ACCESS_TOKEN = "access_token";
       private static final String REFRESH_TOKEN_TIME = "refresh_token_time";

    public static final String  GUIDE_PAGE_LOGIN = "GuidePageLogin";
    public static final String  GUIDE_PAGE_MULTI_CALL = "GuidePageMultiCall";
    public static final String  GUIDE_PAGE_INCALL = "GuidePageIncall";
    public static final String  GUIDE_PAGE_POINTER = "GuidePagePointer";
    public static final String  GUIDE_PAGE_WHITE_BOARD_HOST = "GuidePageWhiteBoardHost";
    public static final String  GUIDE_PAGE_WHITE_BOARD_AUDIENCE = "GuidePageWhiteBoardAudience";
    public static final String  GUIDE_PAGE_FULLSCREEN = "GuidePageFullScreen";
    public static final String  GUIDE_PAGE_SPLITSCREEN = "GuidePageSplitScreen";
    public static final String  GUIDE_PAGE_LEFT_RIGHT_SLIDE = "GuidePageLeftRightSlide";
    public static final String  GUIDE_PAGE_UP_SLIDE = "GuidePageUpSlide";

    private SpUtil(Context context) {
        hmSpref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        editor = hmSpref.edit();
        editor.apply();
    }
    /**
     * Only the first call's context opens the file; later calls return the existing instance
     * whatever context they pass.
     */
    public static SpUtil getInstance(Context context) {
        if (spUtil == null) {
            synchronized (SpUtil.class) {
                if (spUtil == null) {
                    spUtil = new SpUtil(context);
                }
            }
        }

        return spUtil;
    }

    public void setFirst() {
        // Stores false, so isFirst returns false on every later read.
        editor.putBoolean(IS_FIRST, false);
        editor.apply();
    }

    public boolean isFirst() {
        // Defaults to true while the flag has never been written.
        return hmSpref.getBoolean(IS_FIRST, true);
    }

    public void setAccessToken(String accessToken) {
        editor.putString(ACCESS_TOKEN, accessToken);
        editor.apply();

        // Stamps the save time right after the token, so the stored time follows each token
        // change.
        setRefreshTokenTime();
    }

    public String getAccessToken() {
        return hmSpref.getString(ACCESS_TOKEN, "");
    }


    /******************************刷新token时间************************************************/
    public void setRefreshTokenTime() {
        // Whole seconds since the epoch as a decimal string: 1700000000123 ms becomes
        // "1700000000".
        String refreshTime = System.currentTimeMillis() / 1000 + "";
        editor.putString(REFRESH_TOKEN_TIME, refreshTime);
        editor.apply();
    }

    public String getRefreshTokenTime() {
        // Returns an empty string if no time was ever stored.
        return hmSpref.getString(REFRESH_TOKEN_TIME, "");
    }



    /******************************引导页面************************************************/
    public void setGuidePage(String pageName) {
        // A null pageName makes the string switch throw NullPointerException; an unknown name
        // matches no case and stores nothing.
        switch (pageName) {

            case GUIDE_PAGE_LOGIN:
                editor.putBoolean(GUIDE_PAGE_LOGIN, true);
                break;

            case GUIDE_PAGE_MULTI_CALL:
                editor.putBoolean(GUIDE_PAGE_MULTI_CALL, true);
                break;

            case GUIDE_PAGE_INCALL:
                editor.putBoolean(GUIDE_PAGE_INCALL, true);
                break;

            case GUIDE_PAGE_POINTER:
                editor.putBoolean(GUIDE_PAGE_POINTER, true);
                break;

            case GUIDE_PAGE_WHITE_BOARD_HOST:
            // Both whiteboard names write the host key, so marking the audience guide also marks
            // the host guide as shown.
            case GUIDE_PAGE_WHITE_BOARD_AUDIENCE:
                editor.putBoolean(GUIDE_PAGE_WHITE_BOARD_HOST, true);
                break;

            case GUIDE_PAGE_FULLSCREEN:
                editor.putBoolean(GUIDE_PAGE_FULLSCREEN, true);
                break;

            case GUIDE_PAGE_SPLITSCREEN:
                editor.putBoolean(GUIDE_PAGE_SPLITSCREEN, true);
                break;

            case GUIDE_PAGE_UP_SLIDE:
                editor.putBoolean(GUIDE_PAGE_UP_SLIDE, true);
                break;

            case GUIDE_PAGE_LEFT_RIGHT_SLIDE:
                editor.putBoolean(GUIDE_PAGE_LEFT_RIGHT_SLIDE, true);
                break;

            default:
                break;
        }

        // One apply after the switch commits whichever flag the matching case set.
        editor.apply();
    }

    public boolean getGuidePage(String pageName) {
        // A page never marked, or an unknown name, reads as false.
        switch (pageName) {

            case GUIDE_PAGE_LOGIN:
                return hmSpref.getBoolean(GUIDE_PAGE_LOGIN, false);

            case GUIDE_PAGE_MULTI_CALL:
                return hmSpref.getBoolean(GUIDE_PAGE_MULTI_CALL, false);

            case GUIDE_PAGE_INCALL:
                return hmSpref.getBoolean(GUIDE_PAGE_INCALL, false);

            case GUIDE_PAGE_POINTER:
                return hmSpref.getBoolean(GUIDE_PAGE_POINTER, false);

            case GUIDE_PAGE_WHITE_BOARD_HOST:
            // Reads the shared host key, mirroring setGuidePage, so either whiteboard name gives
            // the same answer.
            case GUIDE_PAGE_WHITE_BOARD_AUDIENCE:
                return hmSpref.getBoolean(GUIDE_PAGE_WHITE_BOARD_HOST, false);

            case GUIDE_PAGE_FULLSCREEN:
                return hmSpref.getBoolean(GUIDE_PAGE_FULLSCREEN, false);

            case GUIDE_PAGE_SPLITSCREEN:
                return hmSpref.getBoolean(GUIDE_PAGE_SPLITSCREEN, false);

            case GUIDE_PAGE_UP_SLIDE:
                return hmSpref.getBoolean(GUIDE_PAGE_UP_SLIDE, false);

            case GUIDE_PAGE_LEFT_RIGHT_SLIDE:
                return hmSpref.getBoolean(GUIDE_PAGE_LEFT_RIGHT_SLIDE, false);

            default:
                return false;
        }
    }
}

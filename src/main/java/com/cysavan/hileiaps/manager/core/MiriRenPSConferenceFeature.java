/*
 * Conference feature flags as int bit masks, each a distinct power of two from 1 up to 1 << 7, so
 * several features combine with bitwise OR into one int and are tested with AND; for example
 * AddMember | Mark gives 1 | 8 = 9, and 9 & Mark is non-zero.
 */
package com.cysavan.hileiaps.manager.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * MiriRenPS conference function
 *
 */
public class MiriRenPSConferenceFeature {
    /**
     * Has no members and source retention only, so it adds nothing to the class files and serves
     * only to annotate ints meant to hold these masks.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Flags {
    }

    /**
     * Invite member
     */
    public static final int MiriRenPSConferenceFeatureAddMember = 1;

    /**
     * Picture in picture
     */
    public static final int MiriRenPSConferenceFeaturePictureInPicture = 1 << 1;

    /**
     * AR view
     */
    public static final int MiriRenPSConferenceFeatureAR = 1 << 2;

    /**
     * Mark function
     */
    public static final int MiriRenPSConferenceFeatureMark = 1 << 3;

    /**
     * Freeze function
     */
    public static final int MiriRenPSConferenceFeatureFreeze = 1 << 4;

    /**
     * WhiteBoard
     */
    public static final int MiriRenPSConferenceFeatureWhiteBoard = 1 << 5;

    /**
     * HiTAG
     */
    public static final int MiriRenPSConferenceFeatureHiTAG = 1 << 6;


    /**
     * Mute all
     */
    public static final int MiriRenPSConferenceFeatureMuteAll = 1 << 7;

}

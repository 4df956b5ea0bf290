/*
 * Lowercase string markers for GIF and video media kinds.
 */
package com.cysavan.easyphotos.constant;

public class Type {

    public static final String GIF = "gif";
    public final static String VIDEO = "video";
}

/*
 * Three content hints, in order: none, motion, details.
 */
package org.briterel;

public enum  VideoContentHint {
    CONTENT_HINT_NONE,
    CONTENT_HINT_MOTION,
    CONTENT_HINT_DETAILS;
}

package org.briterel;

/**
 * Empty class to make it possible to use javadoc tags in file-level comments (by using @hide).
 * This is a hack to make Android SDK .aar builds work.
 */

class Empty {}

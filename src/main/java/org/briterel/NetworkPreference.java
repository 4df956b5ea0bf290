/*
 * Two-value network preference: NEUTRAL or NOT_PREFERRED.
 */
package org.briterel;

public enum NetworkPreference { NEUTRAL, NOT_PREFERRED }

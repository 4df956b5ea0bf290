package com.cysavan.publiclib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public final class IntentUtils {

    private IntentUtils() {
    }

    /** Some activity can handle the intent. */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return intent != null && !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}

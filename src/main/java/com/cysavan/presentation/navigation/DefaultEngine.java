/*
 * Provides one shared navigator whose only change from the base engine is a simpler route from any
 * context into CallingActivity.
 */
package com.cysavan.presentation.navigation;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.cysavan.presentation.ui.activity.CallingActivity;

public final class DefaultEngine extends DefaultNavigatorEngine {

    private DefaultEngine() {
    }

    /**
     * The holder class is loaded on first use of getInstance, so the instance is created lazily
     * and only once.
     */
    private static class EngineHolder {
        public static final DefaultEngine defaultEngine = new DefaultEngine();
    }

    public static DefaultEngine getInstance() {
        return EngineHolder.defaultEngine;
    }

    /**
     * Unlike the base version, this skips the float-window and video-view cleanup and adds only
     * FLAG_ACTIVITY_NEW_TASK, which Android needs when the context is not an Activity.
     */
    @Override
    public void navigateServiceToInCall(@NonNull Context context) {
        Intent intent = new Intent(context, CallingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

package com.cysavan.publiclib.toast;

import android.app.Application;

import com.cysavan.publiclib.toast.config.IToastStrategy;
import com.cysavan.publiclib.toast.config.IToastStyle;

/**
 * The SDK's toasts: {@link #init} once with the style, then {@link #show} from any thread.
 * Empty texts are not shown, nor anything before init.
 */
public final class ToastUtils {

    private static Application application;
    private static IToastStrategy strategy;
    private static IToastStyle<?> style;

    private ToastUtils() {
    }

    public static void init(Application app, IToastStyle<?> toastStyle) {
        application = app;
        style = toastStyle;
        strategy = new ToastStrategy();
        strategy.registerStrategy(app);
    }

    public static void show(int resId) {
        if (application != null) {
            show(application.getString(resId));
        }
    }

    public static void show(CharSequence text) {
        if (strategy == null || text == null || text.length() == 0) {
            return;
        }
        ToastParams params = new ToastParams();
        params.text = text;
        params.style = style;
        params.strategy = strategy;
        strategy.showToast(params);
    }
}

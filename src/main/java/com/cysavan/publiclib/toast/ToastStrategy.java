package com.cysavan.publiclib.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cysavan.publiclib.toast.config.IToast;
import com.cysavan.publiclib.toast.config.IToastStrategy;
import com.cysavan.publiclib.toast.config.IToastStyle;

/**
 * Shows one toast at a time on the main thread: a new toast replaces the one on screen.
 */
public class ToastStrategy implements IToastStrategy {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application application;
    private IToast current;

    @Override
    public void registerStrategy(Application application) {
        this.application = application;
    }

    @Override
    public IToast createToast(IToastStyle<?> style) {
        return new SystemToast(application, style);
    }

    @Override
    public void showToast(ToastParams params) {
        handler.postDelayed(() -> {
            if (current != null) {
                current.cancel();
            }
            current = createToast(params.style);
            current.setText(params.text);
            current.setDuration(params.duration != -1 ? params.duration
                    : params.text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            current.setGravity(params.style.getGravity(), params.style.getXOffset(), params.style.getYOffset());
            current.show();
        }, params.delayMillis);
    }

    @Override
    public void cancelToast() {
        handler.post(() -> {
            if (current != null) {
                current.cancel();
                current = null;
            }
        });
    }

    /** A system Toast whose view comes from the style. */
    private static final class SystemToast extends Toast implements IToast {

        private final TextView messageView;

        @SuppressWarnings("deprecation")
        SystemToast(Application application, IToastStyle<?> style) {
            super(application);
            View view = style.createView(application);
            messageView = view instanceof TextView ? (TextView) view : view.findViewById(android.R.id.message);
            setView(view);
        }

        @Override
        public void setText(CharSequence text) {
            messageView.setText(text);
        }
    }
}

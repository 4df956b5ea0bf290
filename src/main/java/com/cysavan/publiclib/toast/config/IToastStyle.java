package com.cysavan.publiclib.toast.config;

import android.content.Context;
import android.view.View;

/**
 * How a toast looks: its view, and where on the screen it is shown.
 */
public interface IToastStyle<V extends View> {

    /** The toast's view; its text goes to the view itself (a TextView) or to the child with id android.R.id.message. */
    V createView(Context context);

    int getGravity();

    int getXOffset();

    int getYOffset();
}

/*
 * Receives the id of a clicked model, dispatched by GPCallback.onModelClickedEvent.
 */
package com.drasarex.gameplaylib;

public interface GPClickCallback {
    public void onClick(int pointModelID);
}

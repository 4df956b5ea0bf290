/*
 * Passes a clicked model id to every click callback registered on the shared Game instance.
 */
package com.drasarex.gameplaylib;

import java.util.ArrayList;
import java.util.List;

public class GPCallback {
	void onModelClickedEvent (int mId){
		List<GPClickCallback> callbackList = Game.Instance().clickCallbackList;
		// Iterates over a copy, so a callback can register or unregister during dispatch without a
		// ConcurrentModificationException.
		for (GPClickCallback callback : new ArrayList<GPClickCallback>(callbackList)) {
			callback.onClick(mId);
		}
	}
}

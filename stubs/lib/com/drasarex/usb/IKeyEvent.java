// Stand-in for the USB camera library's IKeyEvent: the keys pressed on a camera's headset.
package com.drasarex.usb;

import android.view.KeyEvent;

public interface IKeyEvent {
  void onKeyDown(int keyCode, KeyEvent event);

  void onKeyUp(int keyCode, KeyEvent event);
}

// Stand-in for the RTC engine library's VideoCanvas: the view, render mode and user id that a
// video stream is shown with.
package org.briterel;

import android.view.View;

public class VideoCanvas {
  public View view;
  public int renderMode;
  public int uid;

  public VideoCanvas(View view, int renderMode, int uid) {
    this.view = view;
    this.renderMode = renderMode;
    this.uid = uid;
  }
}

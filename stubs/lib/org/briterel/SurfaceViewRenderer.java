// Stand-in for the RTC engine library's SurfaceViewRenderer (its WebRTC part), the view that shows
// a remote user's video. Here it is a plain SurfaceView that draws nothing.
package org.briterel;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {
  public interface RendererEvents {
  }

  private EglBase.Context sharedContext;

  public SurfaceViewRenderer(Context context) {
    super(context);
  }

  public void init(EglBase.Context sharedContext, RendererEvents events) {
    this.sharedContext = sharedContext;
  }

  public void release() {
    sharedContext = null;
  }
}

// Stand-in for the RTC engine library's EglBase14 (its WebRTC part), the EGL 1.4 base whose
// context exposes the raw android.opengl.EGLContext. The stand-in EglBase.create() never makes one.
package org.briterel;

import android.opengl.EGLContext;

public class EglBase14 extends EglBase {
  public interface Context extends EglBase.Context {
    EGLContext getRawContext();
  }
}

// Stand-in for the RTC engine library's EglBase (its WebRTC part). No EGL display or context is
// made: the engine stand-in renders nothing, so the base only hands out a plain context handle.
package org.briterel;

public class EglBase {
  public interface Context {
  }

  private Context context = new Context() {};

  public static EglBase create() {
    return new EglBase();
  }

  public Context getEglBaseContext() {
    return context;
  }

  public void release() {
    context = null;
  }
}

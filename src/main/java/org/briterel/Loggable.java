package org.briterel;

/**
 * Implementations receive the message text, its Logging.Severity, and a source tag.
 */
public interface Loggable {
  /**
   * Called when it is possible that there is a new log message.
   *
   * @param message The log message.
   * @param severity The severity.
   * @param tag The tag. This is an additional string that identifies the context where this
   * log message come from.
   */
  void onLogMessage(String message, Logging.Severity severity, String tag);
}

/*
 * Reads the session options once, at construction, into a fixed count of capture attempts.
 */
package app.installation;

import shared.Options;

/** The capture workarounds a session's options ask for: how often a failed capture is tried. */
public final class Workaround {
  /** Session option marking a camera whose capture may fail once and then succeed. */
  public static final String RETRY_CAPTURE = "quirk.retryCapture";
  public final int attempts;

  public Workaround(Options options) {
    // Only Boolean.TRUE gives 2; false, null or the string "true" all give 1.
    attempts = Boolean.TRUE.equals(options.get(RETRY_CAPTURE)) ? 2 : 1;
  }
}

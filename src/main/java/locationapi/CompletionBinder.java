/*
 * Receives the service's single callback transaction and settles the CompletionSource with its
 * outcome: status 0 sets the string as the result, and any other status sets an exception.
 */
package locationapi;

import android.os.Binder;
import android.os.Parcel;
import tasks.CompletionSource;

/**
 * The callback a remote call hands to the service. The service calls back with transaction
 * RESULT: an int status (0 is success) and a string, the result or the failure's message.
 */
public class CompletionBinder extends Binder {
  public static final int RESULT = FIRST_CALL_TRANSACTION;
  private final CompletionSource source;

  /** The kind names the callback's interface; 0 is the only one. */
  public CompletionBinder(int kind, CompletionSource source) {
    this.source = source;
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
    if (code != RESULT) {
      // Returning false reports every other transaction code as not handled.
      return false;
    }
    int status = data.readInt();
    String text = data.readString();
    if (status == 0) {
      source.setResult(text);
    } else {
      // For example, status 8 with text "x" fails the source with "Status 8: x".
      source.setException(new Exception("Status " + status + ": " + text));
    }
    return true;
  }
}

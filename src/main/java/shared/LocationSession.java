/*
 * Holds a location client's Context and one Callbacks object created with the session.
 * errorCallback stays null until it is assigned, so reporters must check it.
 */
package shared;

import android.content.Context;
import geoerrors.LocationErrorCode;

/** A location client's session: its context and its callbacks. */
public class LocationSession {
  /** Told of location errors. */
  public interface ErrorCallback {
    void onError(LocationErrorCode code);
  }

  /** The callbacks a session reports to. */
  public static class Callbacks {
    public ErrorCallback errorCallback;
  }

  public final Context context;
  public final Callbacks callbacks = new Callbacks();

  public LocationSession(Context context) {
    this.context = context;
  }
}

/*
 * Pairs a remote binder with the location service's fixed interface descriptor and passes both to
 * BinderProxy at construction.
 */
package locationapi;

import android.os.IBinder;
import binder.BinderProxy;

/** Proxy of the remote location service. */
public class LocationServiceProxy extends BinderProxy {
  public static final String DESCRIPTOR =
      "com.google.android.gms.location.internal.IGoogleLocationManagerService";

  public LocationServiceProxy(IBinder remote) {
    super(remote, DESCRIPTOR);
  }
}

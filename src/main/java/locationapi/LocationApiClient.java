/*
 * Wraps the connected binder in a LocationServiceProxy once, at construction, and hands out that
 * same proxy as the client's service interface on every call.
 */
package locationapi;

import android.os.IBinder;
import android.os.IInterface;
import client.ServiceClient;

/** A client connected to the location service's binder. */
public class LocationApiClient implements ServiceClient {
  private final LocationServiceProxy service;

  public LocationApiClient(IBinder binder) {
    service = new LocationServiceProxy(binder);
  }

  @Override
  public IInterface getService() {
    return service;
  }
}

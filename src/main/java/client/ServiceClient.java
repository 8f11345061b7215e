/*
 * Exposes the remote service's IInterface to callers of the client.
 */
package client;

import android.os.IInterface;

/** A client of a connected remote service. */
public interface ServiceClient {
  IInterface getService();
}

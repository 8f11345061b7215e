/*
 * accept gets the client and the source untyped and may throw RemoteException.
 */
package remote;

import android.os.RemoteException;

/** A remote call run once the client is connected; it completes the source. */
public interface RemoteInvocation {
  void accept(Object client, Object source) throws RemoteException;
}

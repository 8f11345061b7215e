/*
 * Serializes a settings request as two ints in a fixed order: priority, then alwaysShow as 1 or 0.
 * describeContents returns 0 because no file descriptors are written.
 */
package requests;

import android.os.Parcel;
import android.os.Parcelable;

/** A location settings request: the wanted accuracy priority and whether to always ask. */
public class LocationQuery implements Parcelable {
  private final int priority;
  private final boolean alwaysShow;

  public LocationQuery(int priority, boolean alwaysShow) {
    this.priority = priority;
    this.alwaysShow = alwaysShow;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(priority);
    out.writeInt(alwaysShow ? 1 : 0);
  }
}

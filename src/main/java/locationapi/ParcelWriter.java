/*
 * Encodes optional Parcelables for request parcels: the reader checks the leading int to know
 * whether the value's fields follow.
 */
package locationapi;

import android.os.Parcel;
import android.os.Parcelable;

/** Writes values into request parcels. */
public final class ParcelWriter {
  private ParcelWriter() {}

  /** Writes 0 for null, else 1 followed by the value. */
  public static void writeParcelable(Parcel parcel, Parcelable value) {
    if (value == null) {
      parcel.writeInt(0);
    } else {
      parcel.writeInt(1);
      // Flags 0 writes the value as an argument, not as a return value.
      value.writeToParcel(parcel, 0);
    }
  }
}

/*
 * Reports whether the system location setting is switched on.
 */
package shared;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

/** Checks of the system location setting. */
public final class LocationServiceChecks {
  private LocationServiceChecks() {}

  public static boolean isLocationServiceEnabled(Context context) {
    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // isLocationEnabled exists from API 28; before that, location counts as on when either the GPS
    // or the network provider is enabled.
    if (Build.VERSION.SDK_INT >= 28) {
      return lm.isLocationEnabled();
    }
    return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
  }
}

package messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import eventstream.EventStreamSink;

/** On provider-change broadcasts, tells the sink whether location services are on, if changed. */
public class StateReceiver extends BroadcastReceiver {
  private final EventStreamSink sink;
  private Boolean last;

  public StateReceiver(int kind, EventStreamSink sink) {
    this.sink = sink;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    boolean on = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    if (!Boolean.valueOf(on).equals(last)) {
      last = on;
      sink.success(on);
    }
  }
}

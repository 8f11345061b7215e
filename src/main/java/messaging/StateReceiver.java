/*
 * On each broadcast, re-reads the system location setting and pushes it to the event sink only
 * when it differs from the last value sent.
 */
package messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import eventstream.EventStreamSink;
import shared.LocationServiceChecks;

/** On provider-change broadcasts, tells the sink whether location services are on, if changed. */
public class StateReceiver extends BroadcastReceiver {
  private final EventStreamSink sink;
  private Boolean last;

  public StateReceiver(int kind, EventStreamSink sink) {
    this.sink = sink;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    boolean on = LocationServiceChecks.isLocationServiceEnabled(context);
    // last starts null, so the first broadcast always reports, and later broadcasts with an
    // unchanged value are dropped.
    if (!Boolean.valueOf(on).equals(last)) {
      last = on;
      sink.success(on);
    }
  }
}

/*
 * Registers a receiver whose callbacks run on the given Handler's thread, with no sender
 * permission required, and chooses the registerReceiver overload by API level.
 */
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

/** Registers receivers of system broadcasts, with the export flag API 33 and later ask for. */
public final class ReceiverCompat {
  private ReceiverCompat() {}

  public static void register(
      Context context, BroadcastReceiver receiver, IntentFilter filter, Handler scheduler) {
    if (Build.VERSION.SDK_INT >= 33) {
      // A null permission means senders need none, and the flag marks the receiver as exported.
      context.registerReceiver(receiver, filter, null, scheduler, Context.RECEIVER_EXPORTED);
    } else {
      context.registerReceiver(receiver, filter, null, scheduler);
    }
  }
}

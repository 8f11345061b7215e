/*
 * Drives the app in Robolectric from a script: each non-blank line of the file named by the calls
 * property is either wait with a number of seconds or a method name with optional JSON arguments.
 * After every line it starts or stops the services the app requested and prints each active
 * notification, so the output reads as a log of replies, service changes and notifications. call
 * builds the same JSON method-call envelope the Dart side sends. allowAlarmSound registers the
 * alarm resource's length with the media player shadow so playback can run.
 */
package com.velsalix.caregiver_app_flutter;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import java.io.InputStream;
import java.nio.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Runs the app in Robolectric and plays its Dart side from the calls file named by -Dcalls. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
  /**
   * Running services by class name, so a repeated start reaches the same controller and a stop can
   * destroy it.
   */
  private final Map<String, ServiceController<Service>> services = new HashMap<>();

  @Test
  public void run() throws Exception {
    allowAlarmSound();
    MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
      // Splits off the first word only; the rest of the line, spaces included, is the JSON
      // arguments.
      String[] words = line.trim().split("\\s+", 2);
      if (words[0].isEmpty()) continue;
      System.out.println("> " + line);
      if (words[0].equals("wait")) {
        // Each step advances the main looper 50 ms and also sleeps 50 ms of real time, so wait 1.5
        // gives 30 steps, 1.5 s on both clocks.
        for (int i = 0; i < Double.parseDouble(words[1]) * 20; i++, Thread.sleep(50)) {
          shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
      } else {
        System.out.println("  reply: " + call(app, words[0], words.length > 1 ? words[1] : "{}"));
      }
      runServices();
      for (StatusBarNotification posted : shadowOf(app.getSystemService(NotificationManager.class)).getActiveNotifications()) {
        Notification n = posted.getNotification();
        System.out.println("  notification " + posted.getId() + " [" + n.getChannelId() + "] "
            + n.extras.get(Notification.EXTRA_TITLE) + " | " + n.extras.get(Notification.EXTRA_TEXT));
      }
    }
    // Services still running at the end are destroyed so their teardown also runs.
    services.values().forEach(ServiceController::destroy);
  }

  /** Sends a method call on the app's channel as the Dart side does; the reply's JSON, or null. */
  static String call(MainActivity app, String method, String args) {
    // A one-element array lets the reply lambda store its result; only a reply given before send
    // returns is seen, otherwise null comes back.
    String[] answer = {null};
    app.engine.executor.messenger.send("com.velsalix/emergency_alerts",
        ByteBuffer.wrap(("{\"method\": \"" + method + "\", \"args\": " + args + "}").getBytes(UTF_8)),
        reply -> answer[0] = reply == null ? null : UTF_8.decode(reply).toString());
    return answer[0];
  }

  /** Creates the service an intent names and hands it the intent, as Android does. */
  @SuppressWarnings("unchecked")
  static ServiceController<Service> start(Intent intent) throws Exception {
    Class<?> type = Class.forName(intent.getComponent().getClassName());
    // Flags 0 and start id 1 for the first start.
    return Robolectric.buildService((Class<Service>) type, intent).create().startCommand(0, 1);
  }

  /** Starts the services the app asked for and destroys the ones it stopped. */
  private void runServices() throws Exception {
    Application host = RuntimeEnvironment.getApplication();
    // Drains every start request recorded since the last step.
    for (Intent i; (i = shadowOf(host).getNextStartedService()) != null; ) {
      String name = i.getComponent().getClassName();
      // A service already running gets the new intent on its existing controller, with start id 2,
      // instead of a second instance.
      if (services.containsKey(name)) services.get(name).withIntent(i).startCommand(0, 2);
      else services.put(name, start(i));
      System.out.println("  service started: " + name + " " + i.getExtras());
    }
    // Stops are handled after starts, so a service started and stopped in one step is created,
    // then destroyed.
    for (Intent i; (i = shadowOf(host).getNextStoppedService()) != null; ) {
      ServiceController<Service> stopped = services.remove(i.getComponent().getClassName());
      // A stop for a service never started has no controller and is only printed.
      if (stopped != null) stopped.destroy();
      System.out.println("  service stopped: " + i.getComponent().getClassName());
    }
  }

  /** Lets the media player play the alarm sound, as long as its WAV header says. */
  static void allowAlarmSound() throws Exception {
    Application host = RuntimeEnvironment.getApplication();
    try (InputStream in = host.getResources().openRawResource(R.raw.alarma_emergencia)) {
      // WAV header fields are little-endian.
      ByteBuffer wav = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
      ShadowMediaPlayer.addMediaInfo(
          DataSource.toDataSource("android.resource://" + host.getPackageName() + "/" + R.raw.alarma_emergencia),
          new ShadowMediaPlayer.MediaInfo((int) (wav.getInt(40) * 1000L / wav.getInt(28)), 0));
    }
  }
}

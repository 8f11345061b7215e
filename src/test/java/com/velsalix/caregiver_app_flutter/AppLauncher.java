package com.velsalix.caregiver_app_flutter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the app in Robolectric and plays its Dart side from the calls file named by -Dcalls: one
 * `<method> <JSON arguments>` or `wait <seconds>` a line.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
  private final Map<String, ServiceController<Service>> services = new HashMap<>();

  @Test
  public void run() throws Exception {
    allowAlarmSound();
    MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
    for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
      String[] words = line.trim().split("\\s+", 2);
      if (words[0].isEmpty()) continue;
      System.out.println("> " + line);
      if (words[0].equals("wait")) {
        long end = System.currentTimeMillis() + (long) (Double.parseDouble(words[1]) * 1000);
        while (System.currentTimeMillis() < end) {
          shadowOf(Looper.getMainLooper()).idle();
          Thread.sleep(50);
        }
      } else {
        System.out.println("  reply: " + call(app, words[0], words.length > 1 ? words[1] : "{}"));
      }
      runServices();
      NotificationManager nm = app.getSystemService(NotificationManager.class);
      for (StatusBarNotification posted : shadowOf(nm).getActiveNotifications()) {
        Notification n = posted.getNotification();
        System.out.println("  notification " + posted.getId() + " [" + n.getChannelId() + "] "
            + n.extras.get(Notification.EXTRA_TITLE) + " | " + n.extras.get(Notification.EXTRA_TEXT));
      }
    }
    for (ServiceController<Service> running : services.values()) running.destroy();
  }

  /** Sends a method call on the app's channel as the Dart side does; the reply's JSON, or null. */
  static String call(MainActivity app, String method, String args) {
    String[] answer = {null};
    String json = "{\"method\": \"" + method + "\", \"args\": " + args + "}";
    app.engine.executor.messenger.send("com.velsalix/emergency_alerts",
        ByteBuffer.wrap(json.getBytes(StandardCharsets.UTF_8)),
        reply -> answer[0] = reply == null ? null : StandardCharsets.UTF_8.decode(reply).toString());
    return answer[0];
  }

  /** Starts the service an intent names, as Android does. */
  @SuppressWarnings("unchecked")
  static ServiceController<Service> start(Intent intent) throws Exception {
    Class<Service> type = (Class<Service>) Class.forName(intent.getComponent().getClassName());
    return Robolectric.buildService(type, intent).create().startCommand(0, 1);
  }

  /** Starts the services the app asked for and destroys the ones it stopped. */
  private void runServices() throws Exception {
    Intent intent;
    while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
      ServiceController<Service> running = services.get(intent.getComponent().getClassName());
      if (running != null) {
        running.withIntent(intent).startCommand(0, 2);
      } else {
        services.put(intent.getComponent().getClassName(), start(intent));
      }
      System.out.println("  service started: " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
    }
    while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
      ServiceController<Service> running = services.remove(intent.getComponent().getClassName());
      if (running != null) running.destroy();
      System.out.println("  service stopped: " + intent.getComponent().getShortClassName());
    }
  }

  /** Lets the media player play the alarm sound for the length its WAV header gives. */
  static void allowAlarmSound() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    try (InputStream in = context.getResources().openRawResource(R.raw.alarma_emergencia)) {
      ByteBuffer wav = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
      ShadowMediaPlayer.addMediaInfo(
          DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.alarma_emergencia),
          new ShadowMediaPlayer.MediaInfo((int) (wav.getInt(40) * 1000L / wav.getInt(28)), 0));
    }
  }
}

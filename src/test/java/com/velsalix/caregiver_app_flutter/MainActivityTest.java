/*
 * Robolectric tests for the app's method channel and alarm handling. Before each test a fresh
 * MainActivity is launched after registering the alarm sound length, resetting the registration
 * flag and creating an old notification channel. Tests then make method calls through
 * AppLauncher.call and check replies, started or stopped services, the posted notification, the
 * media player and vibration. Replies use the JSON envelope, so success reads [true] and a failure
 * starts with its error code.
 */
package com.velsalix.caregiver_app_flutter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.media.*;
import android.os.Vibrator;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** The app's method calls, made through the engine's messenger as the Dart side makes them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private final NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
  private ActivityController<MainActivity> controller;
  private MainActivity app;

  @Before
  public void launch() throws Exception {
    AppLauncher.allowAlarmSound();
    // Reset so engineSetUpRegistersPluginsAndAlarmChannel sees the flag set by this launch, not
    // one left from an earlier test.
    RegistrationState.done = false;
    // An old channel the launch is expected to delete.
    nm.createNotificationChannel(new NotificationChannel("velsalix_critical_channel", "old", 4));
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    app = controller.get();
  }

  private String call(String method, String args) {
    return AppLauncher.call(app, method, args);
  }

  private String extras(Intent i) {
    return i.getStringExtra("extra_qr_id") + "," + i.getStringExtra("extra_token") + "," + i.getStringExtra("extra_base_url")
        + "," + i.getIntExtra("extra_last_event_id", -1);
  }

  private MediaPlayer showAlarm(String args) {
    // Every alarm must be accepted with [true]; the player it started is returned for state
    // checks.
    assertEquals("[true]", call("showSosNotification", args));
    return app.mediaPlayer;
  }

  @Test
  public void engineSetUpRegistersPluginsAndAlarmChannel() {
    assertTrue(RegistrationState.done);
    // Setup deletes the old channel and creates the alarm channel with the raw alarm sound.
    assertTrue(shadowOf(nm).isChannelDeleted("velsalix_critical_channel"));
    NotificationChannel channel = nm.getNotificationChannel("velsalix_sos_alarm_v3");
    assertTrue(channel.getSound().toString().endsWith("/" + R.raw.alarma_emergencia));
    // Vibration: wait 0, buzz 800 ms, pause 300, buzz 800, pause 300, buzz 1000.
    assertArrayEquals(new long[] {0, 800, 300, 800, 300, 1000}, channel.getVibrationPattern());
    // Opaque red lights and permission to bypass Do Not Disturb.
    assertTrue(channel.getLightColor() == 0xFFFF0000 && channel.canBypassDnd());
  }

  @Test
  public void requestNotificationPermission() {
    assertEquals("[true]", call("requestNotificationPermission", "{}"));
    // The call requests the notification permission at runtime.
    assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
  }

  @Test
  public void startBackgroundMonitoringStartsService() {
    assertEquals("[true]", call("startBackgroundMonitoring", "{\"qrId\": \"Q\", \"token\": \"t\", \"baseUrl\": \"u\", \"lastEventId\": 7}"));
    Intent intent = shadowOf(app).getNextStartedService();
    // Arguments become service extras: qrId, token, baseUrl and lastEventId, in that order.
    assertEquals(".SosMonitoringService Q,t,u,7", intent.getComponent().getShortClassName() + " " + extras(intent));
  }

  @Test
  public void wrongTypeFailsMissingArgumentsTakeDefaults() {
    // A string where lastEventId needs a number fails with SERVICE_ERROR and starts no service.
    assertTrue(call("startBackgroundMonitoring", "{\"lastEventId\": \"7\"}").startsWith("[\"SERVICE_ERROR\""));
    assertNull(shadowOf(app).getNextStartedService());
    assertEquals("[true]", call("startBackgroundMonitoring", "{}"));
    // With no arguments the service still starts, with empty strings and event id 0 rather than
    // null or -1.
    assertEquals(",,,0", extras(shadowOf(app).getNextStartedService()));
    showAlarm("{}");
    // An empty alarm falls back to the default title shown here.
    assertEquals("🚨 ¡ALERTA SOS EN VIVO!", shadowOf(nm).getNotification(9110).extras.getString(Notification.EXTRA_TITLE));
  }

  @Test
  public void stopBackgroundMonitoringSilencesAndStops() {
    MediaPlayer player = showAlarm("{}");
    assertEquals("[true]", call("stopBackgroundMonitoring", "{}"));
    // Stopping monitoring releases the player, leaving it in END, and requests the service stop.
    assertEquals(State.END, shadowOf(player).getState());
    assertEquals(".SosMonitoringService", shadowOf(app).getNextStoppedService().getComponent().getShortClassName());
  }

  @Test
  public void stopAlarmSound() {
    MediaPlayer player = showAlarm("{}");
    assertEquals("[true]", call("stopAlarmSound", "{}"));
    // stopAlarmSound also releases the player into END.
    assertEquals(State.END, shadowOf(player).getState());
  }

  @Test
  public void showSosNotificationAlertsWithLoopingAlarm() {
    AudioManager audio = app.getSystemService(AudioManager.class);
    // Alarm volume starts at 1 so the raise is visible.
    audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
    MediaPlayer player = showAlarm("{\"title\": \"T\", \"body\": \"B\", \"qrId\": \"Q\"}");
    Notification n = shadowOf(nm).getNotification(9110);
    // Title and body come from the arguments, and the body also fills the big text.
    assertEquals("velsalix_sos_alarm_v3 T B B", n.getChannelId() + " " + n.extras.get(Notification.EXTRA_TITLE) + " "
        + n.extras.get(Notification.EXTRA_TEXT) + " " + n.extras.get(Notification.EXTRA_BIG_TEXT));
    Intent tap = shadowOf(n.contentIntent).getSavedIntent();
    // Tapping opens MainActivity carrying the qrId as qr_id.
    assertEquals(".MainActivity Q", tap.getComponent().getShortClassName() + " " + tap.getStringExtra("qr_id"));
    // Volume becomes 85% of the stream maximum, truncated: a maximum of 7 would give 5.
    assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 0.85), audio.getStreamVolume(AudioManager.STREAM_ALARM));
    // The alarm plays and loops until stopped.
    assertTrue(player.isPlaying() && player.isLooping());
    // The device vibrates with the same pattern as the channel.
    assertArrayEquals(new long[] {0, 800, 300, 800, 300, 1000}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
  }

  @Test
  public void unknownMethodIsNotImplemented() {
    // An unknown method gets a null reply, the not-implemented answer.
    assertNull(call("unknown", "{}"));
  }

  @Test
  public void destroyReleasesAlarm() {
    MediaPlayer player = showAlarm("{}");
    // Pausing, stopping and destroying the activity releases a playing alarm.
    controller.pause().stop().destroy();
    assertEquals(State.END, shadowOf(player).getState());
  }
}

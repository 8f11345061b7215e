package com.velsalix.caregiver_app_flutter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** The app's jobs, called through the engine's messenger as the Dart side calls them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private final NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
  private ActivityController<MainActivity> controller;
  private MainActivity app;

  @Before
  public void launch() throws Exception {
    AppLauncher.allowAlarmSound();
    RegistrationState.done = false;
    nm.createNotificationChannel(new NotificationChannel("velsalix_critical_channel", "old", 4));
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    app = controller.get();
  }

  private String call(String method, String args) {
    return AppLauncher.call(app, method, args);
  }

  private MediaPlayer showAlarm() {
    assertEquals("[true]", call("showSosNotification", "{}"));
    return app.mediaPlayer;
  }

  @Test
  public void engineSetUpRegistersPluginsAndAlarmChannel() {
    assertTrue(RegistrationState.done);
    assertTrue(shadowOf(nm).isChannelDeleted("velsalix_critical_channel"));
    NotificationChannel channel = nm.getNotificationChannel("velsalix_sos_alarm_v3");
    assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.alarma_emergencia, channel.getSound().toString());
    assertArrayEquals(new long[] {0, 800, 300, 800, 300, 1000}, channel.getVibrationPattern());
    assertEquals(0xFFFF0000, channel.getLightColor());
    assertTrue(channel.canBypassDnd());
  }

  @Test
  public void requestNotificationPermission() {
    assertEquals("[true]", call("requestNotificationPermission", "{}"));
    assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
  }

  @Test
  public void startBackgroundMonitoringStartsServiceWithExtras() {
    assertEquals("[true]", call("startBackgroundMonitoring", "{\"qrId\": \"QR1\", \"token\": \"t\", \"baseUrl\": \"http://h\", \"lastEventId\": 7}"));
    Intent intent = shadowOf(app).getNextStartedService();
    assertEquals(SosMonitoringService.class.getName(), intent.getComponent().getClassName());
    assertEquals("QR1 t http://h 7", intent.getStringExtra("extra_qr_id") + " " + intent.getStringExtra("extra_token") + " "
        + intent.getStringExtra("extra_base_url") + " " + intent.getIntExtra("extra_last_event_id", -1));
  }

  @Test
  public void argumentsOfWrongTypeOrMissing() {
    assertTrue(call("startBackgroundMonitoring", "{\"qrId\": \"QR1\", \"lastEventId\": \"7\"}").startsWith("[\"SERVICE_ERROR\""));
    assertNull(shadowOf(app).getNextStartedService());
    assertEquals("[true]", call("startBackgroundMonitoring", "{}"));
    Intent intent = shadowOf(app).getNextStartedService();
    assertEquals("  0", intent.getStringExtra("extra_qr_id") + " " + intent.getStringExtra("extra_token")
        + intent.getStringExtra("extra_base_url") + " " + intent.getIntExtra("extra_last_event_id", -1));
    showAlarm();
    Notification n = shadowOf(nm).getNotification(9110);
    assertEquals("🚨 ¡ALERTA SOS EN VIVO!", n.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("qr_id"));
  }

  @Test
  public void stopBackgroundMonitoringSilencesAlarmAndStopsService() {
    MediaPlayer player = showAlarm();
    assertEquals("[true]", call("stopBackgroundMonitoring", "{}"));
    assertEquals(State.END, shadowOf(player).getState());
    assertEquals(SosMonitoringService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
  }

  @Test
  public void stopAlarmSound() {
    MediaPlayer player = showAlarm();
    assertEquals("[true]", call("stopAlarmSound", "{}"));
    assertEquals(State.END, shadowOf(player).getState());
    assertNull(app.mediaPlayer);
  }

  @Test
  public void showSosNotificationPostsAlertAndPlaysLoopingAlarm() {
    AudioManager audio = app.getSystemService(AudioManager.class);
    int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
    audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
    assertEquals("[true]", call("showSosNotification", "{\"title\": \"T\", \"body\": \"B\", \"qrId\": \"QR1\"}"));
    Notification n = shadowOf(nm).getNotification(9110);
    assertEquals("velsalix_sos_alarm_v3 T B B", n.getChannelId() + " " + n.extras.get(Notification.EXTRA_TITLE) + " "
        + n.extras.get(Notification.EXTRA_TEXT) + " " + n.extras.get(Notification.EXTRA_BIG_TEXT));
    Intent tap = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    assertEquals("QR1", tap.getStringExtra("qr_id"));
    assertEquals((int) (max * 0.85), audio.getStreamVolume(AudioManager.STREAM_ALARM));
    assertTrue(app.mediaPlayer.isPlaying() && app.mediaPlayer.isLooping());
    assertArrayEquals(new long[] {0, 800, 300, 800, 300, 1000}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
  }

  @Test
  public void unknownMethodIsNotImplemented() {
    assertNull(call("launchRockets", "{}"));
  }

  @Test
  public void destroyReleasesAlarm() {
    MediaPlayer player = showAlarm();
    controller.pause().stop().destroy();
    assertEquals(State.END, shadowOf(player).getState());
  }
}

/*
 * Runs SosMonitoringService under Robolectric against a loopback TelemetryServer. Each test opens
 * MainActivity, asks it through AppLauncher to start background monitoring of QR1 with the
 * server's URL, then starts the service intent the activity queued. Tests that poll by hand first
 * stop the scheduler with quiet, so background polls cannot race their assertions. Results are
 * read from the service's fields qrId, token, baseUrl and lastEventId, and from the shadow
 * NotificationManager by id: 9100 carries the QR id after start and 9110 is the SOS alert. The
 * After step uses controller, so every test must call start.
 */
package com.velsalix.caregiver_app_flutter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.media.*;
import android.os.Vibrator;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import telemetry.TelemetryServer;

/** The monitoring service, started as the app starts it, polling the telemetry stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SosMonitoringServiceTest {
  private final Application context = RuntimeEnvironment.getApplication();
  private final NotificationManager nm = context.getSystemService(NotificationManager.class);
  private TelemetryServer telemetry;
  private String baseUrl;
  private ServiceController<Service> controller;

  @Before
  public void startTelemetry() throws Exception {
    telemetry = new TelemetryServer(0, "secret");
    // The server was asked for port 0, so the URL is built from the port it actually bound.
    baseUrl = "http://localhost:" + telemetry.server.getAddress().getPort();
  }

  @After
  public void stop() {
    // destroy shuts the service's scheduler down, as destroyStopsPolling checks; stop(0) then
    // closes the server without waiting for open exchanges.
    controller.destroy();
    telemetry.server.stop(0);
  }

  /** Starts monitoring QR1 through the app and starts the service as Android does. */
  private SosMonitoringService start(int lastEventId) throws Exception {
    MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
    // lastEventId sets the id the service starts from, so with start(5) a scan with id 1 counts as
    // old.
    AppLauncher.call(app, "startBackgroundMonitoring", "{\"qrId\":\"QR1\",\"token\":\"secret\",\"baseUrl\":\""
        + baseUrl + "\",\"lastEventId\":" + lastEventId + "}");
    controller = AppLauncher.start(shadowOf(app).getNextStartedService());
    return (SosMonitoringService) controller.get();
  }

  /** Stops the scheduled polls; the test polls by itself. */
  private static SosMonitoringService quiet(SosMonitoringService s) throws Exception {
    // shutdownNow interrupts a poll in flight and awaitTermination waits for it, so later
    // pollEvents calls run alone and the assertions see only their effects.
    s.scheduler.shutdownNow();
    s.scheduler.awaitTermination(5, TimeUnit.SECONDS);
    return s;
  }

  @Test
  public void createMakesBothChannels() throws Exception {
    start(0);
    // Importance 2 is NotificationManager.IMPORTANCE_LOW and 4 is IMPORTANCE_HIGH.
    assertEquals(2, nm.getNotificationChannel("velsalix_background_service_channel").getImportance());
    assertEquals(4, nm.getNotificationChannel("velsalix_sos_alarm_v3").getImportance());
  }

  @Test
  public void startPollsAndStickyRestartReadsSaved() throws Exception {
    telemetry.record("QR1", "1", "2", "3");
    SosMonitoringService s = start(0);
    assertTrue(shadowOf(nm).getNotification(9100).extras.getString(Notification.EXTRA_TEXT).contains("QR1"));
    // Waits up to five seconds, 50 tries of 100 ms, for the scheduled poll to set the baseline id
    // 1.
    for (int i = 0; i < 50 && s.lastEventId == 0; i++) Thread.sleep(100);
    assertEquals(1, s.lastEventId);
    SosMonitoringService restarted = Robolectric.buildService(SosMonitoringService.class).create().get();
    // With a null intent the service has no extras, so the next assertion shows it restored all
    // four fields from saved state.
    restarted.onStartCommand(null, Service.START_FLAG_RETRY, 2);
    quiet(restarted);
    assertEquals("QR1secret" + baseUrl + 1, restarted.qrId + restarted.token + restarted.baseUrl + restarted.lastEventId);
    telemetry.record("QR2", "1", "2", "3");
    // Ids count across all QR ids, so QR2's scan is id 2; the intent carries no token, yet the
    // poll succeeds, so the saved token is kept.
    restarted.onStartCommand(new Intent().putExtra("extra_qr_id", "QR2").putExtra("extra_base_url", baseUrl), 0, 3);
    quiet(restarted).pollEvents();
    assertEquals(2, restarted.lastEventId);
    // The first answer after switching to QR2 is only a baseline, so no alert is shown.
    assertNull(shadowOf(nm).getNotification(9110));
  }

  @Test
  public void firstAnswerIsBaselineAndNewerIdAlerts() throws Exception {
    SosMonitoringService s = quiet(start(0));
    telemetry.record("QR1", "1", "2", "3");
    s.pollEvents();
    assertEquals(1, s.lastEventId);
    assertNull(shadowOf(nm).getNotification(9110));
    telemetry.record("QR1", "1", "2", "3");
    // Id 2 is newer than the baseline 1, so this poll raises alert 9110.
    s.pollEvents();
    assertEquals(2, s.lastEventId);
    assertNotNull(shadowOf(nm).getNotification(9110));
  }

  @Test
  public void olderIdUnauthorizedOrMalformedAnswerIsIgnored() throws Exception {
    SosMonitoringService s = quiet(start(5));
    telemetry.record("QR1", "1", "2", "3");
    s.pollEvents();
    // The served id 1 is below the starting id 5, so it is neither taken nor alerted.
    assertEquals(5, s.lastEventId);
    s.lastEventId = 0;
    s.token = "wrong";
    // The server answers 401 to the wrong token, and lastEventId must stay 0.
    s.pollEvents();
    s.token = "secret";
    // A latitude of "{" makes the served JSON unparseable, so this answer must be dropped too.
    telemetry.record("QR1", "{", "2", "3");
    s.pollEvents();
    assertEquals(0, s.lastEventId);
    assertNull(shadowOf(nm).getNotification(9110));
  }

  @Test
  public void sosAlertShowsScanSoundsAndVibrates() throws Exception {
    MediaPlayer[] alarm = {null};
    // Captures the MediaPlayer the service creates, so the test can check that the alarm plays
    // once without looping.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> alarm[0] = player);
    AppLauncher.allowAlarmSound();
    AudioManager audio = context.getSystemService(AudioManager.class);
    // Volume starts at 1 so the check below sees it raised; for a maximum of 7, (int)(7 * 0.85) =
    // 5.
    audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
    SosMonitoringService s = quiet(start(1));
    telemetry.record("QR1", "0", "0", "0");
    // The server keeps only the newest scan per QR id, so the poll sees id 3 with these
    // coordinates and never the zero scan.
    telemetry.record("QR1", "-34.60372", "-58.3816", "12.7");
    s.pollEvents();
    Notification n = shadowOf(nm).getNotification(9110);
    // Either decimal separator is accepted because formatting follows the default locale; accuracy
    // 12.7 must show as ±12.
    assertTrue(n.extras.getString(Notification.EXTRA_TEXT).matches("Lat: -34[.,]6037, Lng: -58[.,]3816 \\(±12m\\).*"));
    Intent tap = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(".MainActivity QR1", tap.getComponent().getShortClassName() + " " + tap.getStringExtra("qr_id"));
    assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 0.85), audio.getStreamVolume(AudioManager.STREAM_ALARM));
    assertTrue(alarm[0].isPlaying() && !alarm[0].isLooping());
    // The first value is the delay before vibrating, then on and off times in ms: pulses of 600,
    // 600 and 800 ms with 200 ms gaps.
    assertArrayEquals(new long[] {0, 600, 200, 600, 200, 800}, shadowOf(s.getSystemService(Vibrator.class)).getPattern());
  }

  @Test
  public void destroyStopsPolling() throws Exception {
    SosMonitoringService s = start(0);
    controller.destroy();
    assertTrue(s.scheduler.isShutdown());
  }
}

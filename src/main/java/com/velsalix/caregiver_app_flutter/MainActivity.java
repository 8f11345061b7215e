/*
 * Sets up the Flutter host activity. It registers plugins unless RegistrationState.done is set,
 * replaces two older notification channels with one high-importance alarm channel, and answers a
 * method channel. Through that channel Dart can ask for notification permission, start or stop a
 * monitoring service, silence the alarm, or raise an SOS alert. The SOS path posts a notification,
 * briefly wakes the screen, raises the alarm volume, loops the bundled alarm sound (or plays a
 * system tone if that fails) and vibrates. The looping player lives in the mediaPlayer field, and
 * releaseMediaPlayer stops it before new playback, on stop requests and on destroy.
 */
package com.velsalix.caregiver_app_flutter;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;

import androidx.core.app.NotificationCompat;

import channel.CallChannel;

import engine.Engine;

import host.HostActivity;

import notifications.ExpandedTextStyle;
import notifications.NotificationBuilder;

import plugins.PluginRegistrant;

public final class MainActivity extends HostActivity {
    public final String methodChannelName = "com.velsalix/emergency_alerts";
    /**
     * Channel id shared by the channel built below and every SOS notification; from Android 8 the
     * channel's sound, vibration and light settings apply rather than the notification's.
     */
    public final String alarmChannelId = "velsalix_sos_alarm_v3";
    /**
     * Holds the looping alarm player, or null; it is set only after playback starts and cleared by
     * releaseMediaPlayer.
     */
    public MediaPlayer mediaPlayer;

    public final void configureFlutterEngine(Engine flutterEngine) {
        if (!RegistrationState.done) {
            PluginRegistrant.register(flutterEngine);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                // Deleting the older channel ids removes them from the app's settings; the empty
                // catch keeps a failure here from stopping the new channel from being created.
                notificationManager.deleteNotificationChannel("velsalix_sos_emergency_channel");
                notificationManager.deleteNotificationChannel("velsalix_critical_channel");
            } catch (Exception unused) {
            }
            Uri alarmUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alarma_emergencia);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build();
            // Once a channel id exists on a device, createNotificationChannel no longer changes
            // its sound, vibration or lights, so these settings only take effect for an id not yet
            // created there.
            NotificationChannel criticalChannel = new NotificationChannel(this.alarmChannelId, "Alertas Críticas SOS CareBand", NotificationManager.IMPORTANCE_HIGH);
            criticalChannel.setDescription("Notificaciones prioritarias con alarma sonora de máxima potencia");
            criticalChannel.enableLights(true);
            criticalChannel.setLightColor(Color.RED);
            criticalChannel.enableVibration(true);
            // Pattern of off/on times in ms: start at once, buzz 800, pause 300, buzz 800, pause
            // 300, buzz 1000, for 3400 ms in all.
            criticalChannel.setVibrationPattern(new long[]{0, 800, 300, 800, 300, 1000});
            criticalChannel.setBypassDnd(true);
            criticalChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            criticalChannel.setSound(alarmUri, audioAttributes);
            notificationManager.createNotificationChannel(criticalChannel);
        }

        // Every case replies to result once and then returns, so no call falls through into the
        // next case.
        new CallChannel(flutterEngine.executor.messenger, this.methodChannelName).setHandler((call, result) -> {
            switch (call.method) {
                case "requestNotificationPermission":
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // The reply is sent at once, before the user answers the dialog, so true
                        // only means the request was made (or was not needed below Android 13),
                        // not that permission was granted.
                        requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
                    }
                    result.success(Boolean.TRUE);
                    return;
                case "startBackgroundMonitoring":
                    try {
                        // Missing string arguments become empty strings and a missing lastEventId
                        // becomes 0, so the service always receives all four extras.
                        String qrId = (String) call.argument("qrId");
                        if (qrId == null) {
                            qrId = "";
                        }
                        String token = (String) call.argument("token");
                        if (token == null) {
                            token = "";
                        }
                        String baseUrl = (String) call.argument("baseUrl");
                        if (baseUrl == null) {
                            baseUrl = "";
                        }
                        // A lastEventId that is not an Integer throws ClassCastException, which
                        // the catch below turns into a SERVICE_ERROR reply.
                        Integer lastEventIdObj = (Integer) call.argument("lastEventId");
                        int lastEventId = lastEventIdObj != null ? lastEventIdObj : 0;
                        Intent serviceIntent = new Intent(this, SosMonitoringService.class);
                        serviceIntent.putExtra("extra_qr_id", qrId);
                        serviceIntent.putExtra("extra_token", token);
                        serviceIntent.putExtra("extra_base_url", baseUrl);
                        serviceIntent.putExtra("extra_last_event_id", lastEventId);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // From Android 8 the service is started with startForegroundService,
                            // and the platform then expects it to call startForeground within a
                            // few seconds.
                            startForegroundService(serviceIntent);
                        } else {
                            startService(serviceIntent);
                        }
                        result.success(Boolean.TRUE);
                        return;
                    } catch (Exception e) {
                        result.error("SERVICE_ERROR", e.getMessage(), null);
                        return;
                    }
                case "stopBackgroundMonitoring":
                    try {
                        // The alarm player is released before the service stops, so stopping
                        // monitoring also ends any SOS sound held in mediaPlayer.
                        releaseMediaPlayer();
                        stopService(new Intent(this, SosMonitoringService.class));
                        result.success(Boolean.TRUE);
                        return;
                    } catch (Exception e2) {
                        result.error("SERVICE_ERROR", e2.getMessage(), null);
                        return;
                    }
                case "stopAlarmSound":
                    releaseMediaPlayer();
                    result.success(Boolean.TRUE);
                    return;
                case "showSosNotification":
                    String title = (String) call.argument("title");
                    if (title == null) {
                        title = "🚨 ¡ALERTA SOS EN VIVO!";
                    }
                    String body = (String) call.argument("body");
                    if (body == null) {
                        body = "Pulsera escaneada en tiempo real por un rescatista.";
                    }
                    String qrId = (String) call.argument("qrId");
                    if (qrId == null) {
                        qrId = "";
                    }
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    try {
                        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        // Turns the screen on, and the timed acquire lets the lock go by itself
                        // after 4000 ms; any failure is ignored so the alert is still posted.
                        PowerManager.WakeLock wakelock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "careband:sos_screen_wake");
                        wakelock.acquire(4000);
                    } catch (Exception unused) {
                    }

                    Intent intent = new Intent(this, MainActivity.class);
                    // With CLEAR_TOP and SINGLE_TOP, tapping the notification brings an existing
                    // MainActivity back to the top instead of stacking a new one, and it receives
                    // the qr_id extra.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("qr_id", qrId);

                    // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with
                    // request code 1002, so the latest qrId wins; FLAG_IMMUTABLE is required from
                    // Android 12.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 1002, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    Uri alarmUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alarma_emergencia);

                    NotificationBuilder builder = new NotificationBuilder(this, this.alarmChannelId);
                    Notification notification = builder.notification;
                    notification.icon = R.mipmap.ic_launcher;
                    builder.title = NotificationBuilder.limitText(title);
                    builder.text = NotificationBuilder.limitText(body);
                    ExpandedTextStyle style = new ExpandedTextStyle(0);
                    style.bigText = NotificationBuilder.limitText(body);
                    builder.setStyle(style);
                    builder.priority = NotificationCompat.PRIORITY_MAX;
                    builder.category = Notification.CATEGORY_ALARM;
                    builder.visibility = Notification.VISIBILITY_PUBLIC;
                    builder.contentIntent = pendingIntent;
                    builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                    // The vibration, sound and lights set on the notification itself only matter
                    // below Android 8; from there on the channel's settings are used.
                    notification.vibrate = new long[]{0, 800, 300, 800, 300, 1000};
                    builder.setSound(alarmUri);
                    // The red light is on for 1000 ms and off for 500 ms.
                    builder.setLights(Color.RED, 1000, 500);

                    // Posting with the fixed id 9110 replaces any SOS notification still shown
                    // instead of adding a second one.
                    notificationManager.notify(9110, builder.build());

                    try {
                        // Releasing first keeps at most one player in the field; otherwise a
                        // player still looping would lose its last reference and could no longer
                        // be stopped.
                        releaseMediaPlayer();

                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        int maxStreamVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                        int currentStreamVol = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                        // Volume rises only when below 70% of the maximum, and then to 85%; with a
                        // maximum of 7, levels 0 to 3 (below (int) 4.9 = 4) become (int) 5.95 = 5,
                        // and 4 or more stay as they are. Flag 0 shows no volume UI.
                        if (currentStreamVol < (int) (maxStreamVol * 0.70d)) {
                            int targetStreamVol = (int) (maxStreamVol * 0.85d);
                            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, targetStreamVol, 0);
                        }

                        AudioAttributes attrs = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_ALARM)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .build();
                        // The attributes are given to create, since they only apply when set
                        // before prepare.
                        MediaPlayer player = MediaPlayer.create(getApplicationContext(), R.raw.alarma_emergencia, attrs, AudioManager.AUDIO_SESSION_ID_GENERATE);
                        // create returns null on failure. That leaves mediaPlayer null, and the
                        // ringtone fallback runs.
                        if (player != null) {
                            player.setLooping(true);
                            player.start();
                        } else {
                            throw new IllegalStateException("alarm sound unplayable");
                        }
                        // The field is assigned only after start succeeds, so a player that failed
                        // to start is never stored.
                        MainActivity.this.mediaPlayer = player;
                    } catch (Exception err) {
                        try {
                            // Fallback plays the device's default alarm tone, or the default
                            // notification tone when no alarm tone is set; a failure here is
                            // ignored too.
                            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                            if (alarmSound == null) {
                                alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            }
                            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), alarmSound);
                            if (r != null) {
                                r.play();
                            }
                        } catch (Exception ignored2) {}
                    }

                    try {
                        Vibrator vibrator = null;
                        // From Android 12 the vibrator comes from VibratorManager, with
                        // VIBRATOR_SERVICE as a second try; if none is found the vibrate call
                        // throws and the catch skips vibration.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            Object vibratorService = getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                            VibratorManager vibratorManager = vibratorService instanceof VibratorManager
                                    ? (VibratorManager) vibratorService
                                    : null;
                            if (vibratorManager != null) {
                                vibrator = vibratorManager.getDefaultVibrator();
                            }
                            if (vibrator == null) {
                                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            }
                        } else {
                            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Same pattern as the channel's, and repeat index -1 plays it once
                            // instead of looping.
                            VibrationEffect pulseEffect = VibrationEffect.createWaveform(new long[]{0, 800, 300, 800, 300, 1000}, -1);
                            vibrator.vibrate(pulseEffect);
                        } else {
                            vibrator.vibrate(new long[]{0, 800, 300, 800, 300, 1000}, -1);
                        }
                    } catch (Exception ignoredVib) {}

                    // Success is reported even when sound or vibration failed, since those errors
                    // are swallowed above.
                    result.success(Boolean.TRUE);
                    return;
                default:
                    // Method names not handled above get the not-implemented reply.
                    result.notImplemented();
                    return;
            }
        });
    }

    /**
     * Stops and frees the player and then clears the field, so a second call does nothing; any
     * exception is swallowed, so callers never see a failure here.
     */
    public final void releaseMediaPlayer() {
        try {
            if (this.mediaPlayer != null) {
                if (this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                }
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onDestroy() {
        // Freeing the player before the superclass teardown stops the looping alarm when the
        // activity is destroyed.
        releaseMediaPlayer();
        super.onDestroy();
    }
}

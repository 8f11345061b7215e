/*
 * Runs as a foreground service that polls a server for the latest location event of one bracelet
 * id and raises a loud alarm when a newer event arrives. onCreate registers a quiet channel for
 * the ongoing notification and a loud one for alerts. onStartCommand takes qrId, token, base URL
 * and last event id from the intent extras, or from shared preferences when they are absent, and
 * saves them. It then restarts a single-thread scheduler that runs pollEvents repeatedly.
 * pollEvents compares each response with the lastEventId and lastTimestamp markers, which are also
 * persisted, and calls showSosAlert to wake the screen, notify, ring and vibrate. onDestroy stops
 * the scheduler.
 */
package com.velsalix.caregiver_app_flutter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

// Servicio de alta prioridad para escuchar alertas SOS en segundo plano
public final class SosMonitoringService extends Service {

    public static final int DEFAULT_STATE = 0;

    private static final String TAG = "SosMonitoringService";
    /**
     * A channel's sound, vibration and importance are fixed on the device once the channel is
     * created, so changes to the settings in onCreate only apply under a channel id not yet
     * created.
     */
    private static final String CHANNEL_ID_FG = "velsalix_background_service_channel";
    private static final String CHANNEL_ID_SOS = "velsalix_sos_alarm_v3";
    /**
     * Fixed ids: each startForeground call reuses the foreground id, so repeated starts replace
     * one ongoing notification, and each alert reuses the SOS id, so a new alert replaces the
     * previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID_FG = 9100;
    private static final int NOTIFICATION_ID_SOS = 9110;

    /**
     * onStartCommand sets these on the main thread, and pollEvents reads and advances them on the
     * scheduler thread; empty strings mean unset.
     */
    public String qrId = "";
    public String token = "";
    public String baseUrl = "";
    /**
     * lastEventId 0 together with an empty lastTimestamp means no baseline yet, and the next
     * successful poll records one without ringing.
     */
    public int lastEventId = 0;
    public String lastTimestamp = "";
    public ScheduledExecutorService scheduler;

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Channels exist only from API 26; on older versions the priority, vibration, sound and
        // lights set on the builder in showSosAlert take their place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            
            // Canal para servicio en primer plano (baja importancia)
            NotificationChannel fgChannel = new NotificationChannel(
                CHANNEL_ID_FG,
                "Vigilancia en Segundo Plano",
                NotificationManager.IMPORTANCE_LOW
            );
            fgChannel.setDescription("Mantiene activa la vigilancia satelital de emergencias");
            fgChannel.setShowBadge(false);
            // Hides the ongoing notification from the lock screen, while the SOS channel below is
            // fully public there.
            fgChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            nm.createNotificationChannel(fgChannel);

            // Canal para alarmas sonoras críticas
            NotificationChannel sosChannel = new NotificationChannel(
                CHANNEL_ID_SOS,
                "Alertas Críticas SOS VelsaLix",
                NotificationManager.IMPORTANCE_HIGH
            );
            sosChannel.setDescription("Notificaciones prioritarias de auxilio satelital");
            sosChannel.enableLights(true);
            sosChannel.setLightColor(Color.RED);
            sosChannel.enableVibration(true);
            // The first entry is the delay before starting, then on and off times alternate: 800
            // on, 300 off, 800 on, 300 off, 1000 on, or 3.2 s in total.
            long[] vibrationPattern = new long[]{0, 800, 300, 800, 300, 1000};
            sosChannel.setVibrationPattern(vibrationPattern);
            sosChannel.setBypassDnd(true);
            sosChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Points at the app's own raw alarm resource and tags it as alarm usage, so it plays
            // on the alarm stream rather than the notification stream.
            sosChannel.setSound(
                Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alarma_emergencia),
                new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build()
            );
            nm.createNotificationChannel(sosChannel);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getSharedPreferences("velsalix_service_prefs", MODE_PRIVATE);

        // The system passes a null intent when it recreates a sticky service after killing it, so
        // every value then comes from the preferences below.
        String incomingQrId = (intent != null) ? intent.getStringExtra("extra_qr_id") : null;
        String incomingToken = (intent != null) ? intent.getStringExtra("extra_token") : null;
        String incomingBaseUrl = (intent != null) ? intent.getStringExtra("extra_base_url") : null;
        int incomingLastEventId = (intent != null) ? intent.getIntExtra("extra_last_event_id", 0) : 0;

        // A present extra wins even when it is an empty string; the null checks keep the later
        // length() calls from throwing.
        String resolvedQrId = (incomingQrId != null) ? incomingQrId : prefs.getString("pref_qr_id", "");
        if (resolvedQrId == null) resolvedQrId = "";
        String resolvedToken = (incomingToken != null) ? incomingToken : prefs.getString("pref_token", "");
        if (resolvedToken == null) resolvedToken = "";
        String resolvedBaseUrl = (incomingBaseUrl != null) ? incomingBaseUrl : prefs.getString("pref_base_url", "");
        if (resolvedBaseUrl == null) resolvedBaseUrl = "";
        int storedLastEventId = prefs.getInt("pref_last_event_id", 0);
        // Read before the edit below overwrites it, so the comparison still sees the previously
        // watched bracelet.
        String storedQrId = prefs.getString("pref_qr_id", "");

        // Guardar datos enviados para uso si el SO detiene/reinicia el servicio de forma nula (START_STICKY)
        if (resolvedQrId.length() > 0) {
            this.qrId = resolvedQrId;
            this.token = resolvedToken;
            this.baseUrl = resolvedBaseUrl;
            // The stored markers belong to the stored qrId; another bracelet starts without them.
            boolean sameQrId = resolvedQrId.equals(storedQrId);
            String storedTimestamp = sameQrId ? prefs.getString("pref_last_timestamp", "") : "";
            this.lastTimestamp = (storedTimestamp != null) ? storedTimestamp : "";
            // An incoming id counts only when positive. The default 0 from a missing extra keeps
            // the stored id of the same qrId.
            this.lastEventId = (incomingLastEventId > 0) ? incomingLastEventId : (sameQrId ? storedLastEventId : 0);
            // Persisting here is what lets a restart with a null intent resume with the same
            // bracelet and markers.
            prefs.edit()
                .putString("pref_qr_id", this.qrId)
                .putString("pref_token", this.token)
                .putString("pref_base_url", this.baseUrl)
                .putInt("pref_last_event_id", this.lastEventId)
                .putString("pref_last_timestamp", this.lastTimestamp)
                .apply();
        }

        // Publicar notificación en primer plano discreta
        showForegroundNotification();

        // Iniciar sondeo cada 3.5 segundos de forma asíncrona
        if (scheduler != null) {
            // shutdownNow interrupts any poll in flight and drops the old schedule, so repeated
            // starts leave only one poller running.
            scheduler.shutdownNow();
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first run comes after 1 ms, then each run begins 3500 ms after the previous one
        // finishes, so a slow request delays the next poll instead of overlapping it.
        scheduler.scheduleWithFixedDelay(this::pollEvents, 1, 3500, TimeUnit.MILLISECONDS);

        // Asks the system to recreate the service after it is killed, which is the null-intent
        // case handled above.
        return START_STICKY;
    }

    private void showForegroundNotification() {
        Intent openIntent = new Intent(this, MainActivity.class);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Request code 1001 differs from the alert's 9999, so the two pending intents never
        // overwrite each other; FLAG_IMMUTABLE is required on recent platform versions.
        PendingIntent pending = PendingIntent.getActivity(this, 1001, openIntent, pendingFlags);

        String targetText = (qrId.length() > 0) 
            ? "Vigilando pulsera activa: " + qrId + " (Alerta satelital lista)"
            : "Monitoreo de emergencia satelital activo";
        
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID_FG)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("\ud83d\udee1\ufe0f NFCuida: Vigilancia Activa")
                .setContentText(targetText)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .setContentIntent(pending)
                .build();

        startForeground(NOTIFICATION_ID_FG, notification);
    }

    public final void pollEvents() {
        // Skips the request entirely until onStartCommand has provided a bracelet and a server.
        if (qrId.length() == 0 || baseUrl.length() == 0) return;

        HttpURLConnection conn = null;
        try {
            // The base URL is concatenated as given, so it is expected to end without a slash.
            String url = baseUrl + "/api/v1/telemetry/events/" + qrId;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            if (token.length() > 0) {
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }

            // Any status other than 200 is ignored, and the markers stay unchanged until a later
            // poll succeeds.
            int code = conn.getResponseCode();
            if (code == 200) {
                String responseBody;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    StringWriter writer = new StringWriter();
                    char[] buffer = new char[8192];
                    // Reads until read returns -1; InputStreamReader without a charset decodes
                    // with the platform default.
                    for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
                        writer.write(buffer, 0, read);
                    }
                    responseBody = writer.toString();
                }

                JSONObject root = new JSONObject(responseBody);
                // Acts only when success is true and latestLocation is a non-null object; any
                // other body leaves state untouched.
                if (root.optBoolean("success", false) && root.has("latestLocation") && !root.isNull("latestLocation")) {
                    JSONObject latest = root.getJSONObject("latestLocation");
                    // Missing fields fall back to 0 or empty, which the id and timestamp
                    // comparisons below treat as unknown.
                    int eventId = latest.optInt("id", 0);
                    String timestamp = latest.optString("timestamp", "");
                    double latitude = latest.optDouble("latitude", 0.0);
                    double longitude = latest.optDouble("longitude", 0.0);
                    double accuracy = latest.optDouble("accuracy", 0.0);

                    SharedPreferences prefs = getSharedPreferences("velsalix_service_prefs", MODE_PRIVATE);

                    // The first event seen after a reset becomes the baseline without ringing, so
                    // an event older than the start of monitoring cannot trigger an alarm.
                    if (lastEventId == 0 && lastTimestamp.length() == 0) {
                        // Inicialización de la línea base sin disparar alarma
                        lastEventId = eventId;
                        lastTimestamp = timestamp;
                        prefs.edit()
                            .putInt("pref_last_event_id", lastEventId)
                            .putString("pref_last_timestamp", lastTimestamp)
                            .apply();
                        Log.i(TAG, "L\u00ednea base inicializada en eventId=" + lastEventId + ", timestamp=" + lastTimestamp);
                    } else {
                        // Validar si llegó un evento nuevo desde la última consulta
                        boolean isNew = false;
                        // Ids are compared only when both are positive: with last 42, a response
                        // id of 43 is new and 42 is not. Otherwise any non-empty timestamp that
                        // differs counts as new, even an earlier one.
                        if (eventId > 0 && lastEventId > 0) {
                            isNew = eventId > lastEventId;
                        } else if (timestamp.length() > 0) {
                            isNew = !timestamp.equals(lastTimestamp);
                        }

                        if (isNew) {
                            // A response without an id keeps the old id, so later id-bearing
                            // events can still be compared by number.
                            if (eventId > 0) lastEventId = eventId;
                            lastTimestamp = timestamp;
                            prefs.edit()
                                .putInt("pref_last_event_id", lastEventId)
                                .putString("pref_last_timestamp", lastTimestamp)
                                .apply();
                            Log.i(TAG, "\ud83d\udea8 \u00a1NUEVA ALERTA SOS DETECTADA EN SEGUNDO PLANO! id=" + eventId + ", qr=" + qrId);
                            // Runs on the scheduler thread, not the main thread.
                            showSosAlert(qrId, latitude, longitude, accuracy);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Fallo de conexi\u00f3n en sondeo de segundo plano: " + e.getMessage());
        } finally {
            if (conn != null) {
                // Runs on success and failure alike, releasing the connection before the next
                // poll.
                conn.disconnect();
            }
        }
    }

    public final void showSosAlert(String qrId, double lat, double lng, double accuracy) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // 1. Despertar la CPU y pantalla por 4 segundos
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "velsalix:emergency_wakelock"
            );
            // The timed acquire releases the lock by itself after 4000 ms, so no release call
            // follows.
            wakeLock.acquire(4000);
        } catch (Exception e) {
            Log.w(TAG, "No se pudo adquirir WakeLock: " + e.getMessage());
        }

        // 2. Pendiente (PendingIntent) para tocar la notificación y abrir VelsaLix
        Intent openIntent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and hands it this
        // intent instead of stacking a new instance.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openIntent.putExtra("qr_id", qrId);
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // FLAG_UPDATE_CURRENT on the fixed request code replaces the extras, so tapping any alert
        // opens the most recent qrId.
        PendingIntent pending = PendingIntent.getActivity(this, 9999, openIntent, pendingFlags);

        Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.alarma_emergencia);

        // Example: an accuracy of 12.7 is truncated to 12 m; 0 or a negative value omits the
        // suffix.
        String accText = (accuracy > 0) ? " (\u00b1" + (int) accuracy + "m)" : "";
        String title = "\ud83d\udea8 \u00a1ALERTA SOS EN VIVO! [" + qrId + "]";
        // String.format uses the default locale, so the decimal separator may be a comma; a
        // latitude of 19.432608 prints as 19.4326.
        String body = String.format("Lat: %.4f, Lng: %.4f%s. Pulsera escaneada en tiempo real por un rescatista.", lat, lng, accText);

        // 3. Renderizar la notificación de alarma con PRIORITY_MAX
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID_SOS)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setContentIntent(pending)
                .setVibrate(new long[]{0, 800, 300, 800, 300, 1000})
                .setSound(soundUri)
                .setLights(Color.RED, 1000, 500)
                .build();

        // Posted before the sound and vibration steps, so the alert is shown even if those fail.
        nm.notify(NOTIFICATION_ID_SOS, notification);

        // 4. Subir volumen de alarma si está muy bajo
        try {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            int curVol = am.getStreamVolume(AudioManager.STREAM_ALARM);
            // Example: with a maximum of 7 the threshold is 4, so a current volume of 3 is raised
            // to 5 and 4 or more is left alone; flag 0 shows no volume UI.
            if (curVol < (int) (maxVol * 0.70)) {
                am.setStreamVolume(AudioManager.STREAM_ALARM, (int) (maxVol * 0.85), 0);
            }
        } catch (Exception ignored) {}

        // 5. Reproducir alarma directamente
        try {
            // The attributes are given to create, since they only apply when set before prepare.
            MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.alarma_emergencia,
                    new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build(),
                    AudioManager.AUDIO_SESSION_ID_GENERATE);
            if (mp != null) {
                mp.setLooping(false);
                // With looping off, completion fires once and releases the player.
                mp.setOnCompletionListener(m -> m.release());
                mp.start();
            } else {
                // create returns null when the sound cannot be played; the fallback below rings.
                throw new IllegalStateException("alarm sound unplayable");
            }
        } catch (Exception e) {
            try {
                // Fallback a tono nativo del celular
                Uri defaultTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                // A device may have no default alarm tone, so the notification tone is used
                // instead.
                if (defaultTone == null) {
                    defaultTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), defaultTone);
                if (r != null) {
                    r.play();
                }
            } catch (Exception ignored) {}
        }

        // 6. Activar vibración fuerte
        try {
            Vibrator vibrator;
            // From API 31 the default vibrator comes from VibratorManager, falling back to the
            // legacy service when it is unavailable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Object managerService = getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                VibratorManager vm = (managerService instanceof VibratorManager) ? (VibratorManager) managerService : null;
                vibrator = vm != null ? vm.getDefaultVibrator() : null;
                if (vibrator == null) {
                    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                }
            } else {
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            }
            // Shorter than the channel's pattern: 600, 600 and 800 ms on, with 200 ms pauses.
            long[] pattern = {0, 600, 200, 600, 200, 800};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A repeat index of -1 plays the waveform once.
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
            } else {
                vibrator.vibrate(pattern, -1);
            }
        } catch (Exception ignored) {}
    }

    @Override
    public final void onDestroy() {
        if (scheduler != null) {
            // Stops polling; without this the scheduler thread would keep making requests after
            // the service is gone.
            scheduler.shutdownNow();
        }
        super.onDestroy();
    }
}

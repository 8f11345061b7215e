/*
 * Robolectric tests for MultiHandler, whose role follows from the constructor arguments it is
 * given. Each test builds it for one role, such as a token builder, a layout fan-out over a
 * LayoutTracker, key and text input through an EngineView, a newest-first queue, a surface output
 * link, a location status stream, a request timer cleanup or a push notification, and checks that
 * role's visible effect. The sent list gathers, in arrival order, every message the keyboard
 * helper's Dart-side handlers receive; JUnit gives each test a fresh instance, so it starts empty.
 */
package app.installation;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.location.LocationManager;
import android.os.*;
import android.text.Selection;
import android.util.Size;
import android.view.*;
import android.view.inputmethod.*;
import app.camera.AdapterHolder;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.sun.net.httpserver.HttpServer;
import device.CameraDevice;
import deviceimpl.DeviceInfoImpl;
import embedding.EngineView;
import helpers.QueueSource;
import engine.Engine;
import io.flutter.plugin.editing.InputConnectionAdaptor;
import io.flutter.view.FlutterCallbackInformation;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;
import layout.WindowLayout;
import messaging.MessageSender;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import outconfig.OutConfig;
import params.NotificationParams;
import processing.*;
import session.SessionConfig;
import shared.*;
import tasks.TaskSource;
import window.*;
import work.PendingTimers;

@RunWith(RobolectricTestRunner.class)
public class MultiHandlerTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final List<String> sent = new ArrayList<>();

  @Test
  public void tokenBuilderAndValues() {
    MultiHandler b = TokenResult.builder();
    // An empty builder builds the same value as TokenResult(null, 0, null).
    assertEquals(new TokenResult(null, 0, null), b.build());
    // The builder's payload, owner and target become token, expiration timestamp and response
    // code, as the toString below shows.
    b.payload = "tok";
    b.owner = 3600L;
    b.target = TokenResponseCode.OK;
    TokenResult t = b.build();
    assertEquals(new TokenResult("tok", 3600, TokenResponseCode.OK).hashCode(), t.hashCode());
    assertEquals("TokenResult{token=tok, tokenExpirationTimestamp=3600, responseCode=OK}", t.toString());
    InstallationResponse r = new InstallationResponse("u", "f", "r", t, InstallationResponseCode.OK);
    assertEquals(r, new InstallationResponse("u", "f", "r", b.build(), InstallationResponseCode.OK));
    // Responses differ when only the token result differs, so it takes part in equality.
    assertNotEquals(r, new InstallationResponse("u", "f", "r", null, InstallationResponseCode.OK));
  }

  @Test
  public void layoutToldOnlyToItsActivityOnChange() {
    Activity a = activity();
    List<WindowLayout> seen = new ArrayList<>();
    List<WindowLayout> seenOther = new ArrayList<>();
    LayoutTracker tracker = new LayoutTracker();
    // Two listeners on different activities; only mine should ever be told.
    LayoutListener mine = new LayoutListener(a, seen::add);
    tracker.listeners.add(mine);
    tracker.listeners.add(new LayoutListener(activity(), seenOther::add));
    // Kind 6 with the tracker routes each activity's layout to that activity's listeners.
    MultiHandler h = new MultiHandler(new AdapterHolder(6, tracker));
    WindowLayout fold = new WindowLayout(List.of(new Rect(0, 0, 10, 90)));
    WindowLayout flat = new WindowLayout(List.of());
    h.updateActivityLayout(a, fold);
    // A new layout equal to fold is not delivered again, so changes are found by equality, not
    // identity; seen ends as fold then flat.
    h.updateActivityLayout(a, new WindowLayout(List.of(new Rect(0, 0, 10, 90))));
    h.updateActivityLayout(a, flat);
    assertEquals(List.of(fold, flat), seen);
    // The listener's layout field keeps the last layout delivered.
    assertSame(flat, mine.layout);
    assertTrue(seenOther.isEmpty());
  }

  private static Activity activity() {
    // An activity that is created, started and resumed.
    return Robolectric.buildActivity(Activity.class).setup().get();
  }

  /** An engine view whose Dart side records key messages and handles none. */
  private EngineView keyboardView() {
    Activity activity = activity();
    Engine engine = new Engine();
    MessageSender m = engine.executor.messenger;
    m.setMessageHandler("flutter/keydata", (msg, reply) -> {
      // Each key data message is recorded and answered with one zero byte.
      sent.add("keydata");
      reply.reply(ByteBuffer.wrap(new byte[] {0}));
    });
    m.setMessageHandler("flutter/keyevent", (msg, reply) -> {
      sent.add(UTF_8.decode(msg).toString());
      // Key events are answered as unhandled, so the view must deal with the key itself.
      reply.reply(UTF_8.encode("{\"handled\":false}"));
    });
    // Text input messages are recorded but never answered.
    m.setMessageHandler("flutter/textinput", (msg, reply) -> sent.add(UTF_8.decode(msg).toString()));
    EngineView view = new EngineView(activity, engine);
    activity.setContentView(view);
    view.requestFocus();
    // Idling the main looper lets the focus request and layout settle before the view is used.
    shadowOf(Looper.getMainLooper()).idle();
    return view;
  }

  @Test
  public void unhandledKeyIsRedispatchedAndPassesWhenBack() {
    EngineView view = keyboardView();
    List<KeyEvent> reached = new ArrayList<>();
    view.setOnKeyListener((v, code, e) -> reached.add(e));
    KeyEvent a = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
    // The view consumes the event while the Dart side decides.
    assertTrue(view.dispatchKeyEvent(a));
    assertEquals(2, sent.size());
    // Key data comes first, then the key event JSON; 29 is Android's keycode for A.
    assertTrue(sent.get(1).contains("\"type\":\"keydown\",\"keymap\":\"android\",\"keyCode\":29"));
    // Both answers say unhandled, so the view redispatches the event: it reaches the key listener
    // once and is not sent to Dart again, which keeps sent at two.
    assertEquals(List.of(a), reached);
  }

  @Implements(InputMethodManager.class)
  public static class AcceptingInput extends ShadowInputMethodManager {
    @Implementation
    protected boolean isAcceptingText() {
      return true;
    }
  }

  @Test
  @Config(shadows = AcceptingInput.class)
  public void typedCharReplacesSelectionAndEnterSendsAction() {
    EngineView view = keyboardView();
    EditorInfo info = new EditorInfo();
    info.imeOptions = EditorInfo.IME_ACTION_SEND;
    InputConnectionAdaptor input = (InputConnectionAdaptor) view.onCreateInputConnection(info);
    input.editable.append("hello");
    // A selection from 4 back to 1 covers "ell" in hello.
    Selection.setSelection(input.editable, 4, 1);
    view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
    // Typing x replaces the covered "ell", so "hello" becomes "hxo" with the cursor after x at 2.
    assertEquals("hxo", input.editable.toString());
    assertEquals(2, Selection.getSelectionStart(input.editable));
    view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    // Enter with IME_ACTION_SEND sends performAction with 4, that constant's value, as the last
    // text input message.
    assertEquals("{\"method\":\"TextInputClient.performAction\",\"args\":{\"action\":4}}",
        sent.get(sent.size() - 1));
  }

  @Test
  public void takeLastNewestFirstThenEmptyFails() throws Exception {
    // An anonymous QueueSource gives a handler whose payload is an ArrayDeque guarded by its owner
    // lock.
    MultiHandler q = new MultiHandler(new QueueSource() {});
    Thread producer = new Thread(() -> {
      for (long frame = 1; frame <= 3; frame++) {
        // Adds are made while holding owner, the lock that guards the deque.
        synchronized (q.owner) {
          ((ArrayDeque<Object>) q.payload).addLast(frame);
        }
      }
    });
    producer.start();
    // Joining the producer makes all three adds visible before the takes.
    producer.join();
    // takeLast removes from the tail, so frames come back newest first: 3, 2, 1.
    assertEquals(List.of(3L, 2L, 1L), List.of(q.takeLast(), q.takeLast(), q.takeLast()));
    // An empty deque makes takeLast throw NoSuchElementException rather than return null.
    assertThrows(NoSuchElementException.class, q::takeLast);
  }

  @Test
  public void dartCallbackText() {
    // Asset manager, bundle path, callback information and kind 5 form a Dart callback whose
    // toString lists bundle, library and function.
    MultiHandler cb = new MultiHandler(app.getAssets(), "flutter_assets",
        new FlutterCallbackInformation("onMessage", "package:app/main.dart"), 5);
    assertEquals("DartCallback( bundle path: flutter_assets, library path: package:app/main.dart,"
        + " function: onMessage )", cb.toString());
    // Kind 0 without those arguments keeps Object's default toString.
    assertTrue(new MultiHandler(0).toString().startsWith("app.installation.MultiHandler@"));
  }

  @Test
  public void outputEdgeLinksOnceWithItsTransform() {
    List<SurfaceOutput> got = new ArrayList<>();
    CameraHandle camera = new CameraHandle() {};
    MultiHandler node = new MultiHandler(camera, got::add);
    // Input edge at 640x480, output edge at 320x240.
    SurfaceEdge input = new SurfaceEdge(new StreamSpec(new Size(640, 480)), true);
    SurfaceEdge output = new SurfaceEdge(new StreamSpec(new Size(320, 240)), false);
    Map.Entry<OutConfig, SurfaceEdge> entry =
        Map.entry(new OutConfig(new Rect(0, 0, 320, 240), 90, true, 1), output);
    node.linkOutputEdge(input, entry);
    Surface surface = new Surface(new SurfaceTexture(0));
    // Linking waits for the output's surface; setting it and idling the main looper delivers one
    // SurfaceOutput to got.
    output.surface.getSurfaceFuture().set(surface);
    shadowOf(Looper.getMainLooper()).idle();
    SurfaceOutput out = got.get(0);
    assertSame(surface, out.surface);
    assertEquals(1, out.outputIndex);
    assertSame(camera, out.transform.camera);
    // The transform carries the input size, not the output's, along with the camera and rotation.
    assertEquals(new Size(640, 480), out.transform.inputSize);
    assertEquals(90, out.transform.rotationDegrees);
    // Linking the same output again fails with this message.
    assertEquals("Consumer can only be linked once.",
        assertThrows(IllegalStateException.class, () -> node.linkOutputEdge(input, entry)).getMessage());
  }

  @Test
  public void captureRequestAnswersWithTheCaptureOutcome() {
    CameraDevice camera = new CameraDevice();
    MultiHandler h = new MultiHandler(new DeviceInfoImpl("0"), null,
        new SessionConfig(new Options(), camera));
    // With the session's camera open a capture request is accepted; after close the same request
    // returns false.
    assertTrue(h.handleRequest(new CaptureRequest()));
    camera.close();
    assertFalse(h.handleRequest(new CaptureRequest()));
  }

  @Test
  public void locationStatusStreamsUntilCancel() {
    ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    // Location starts disabled; the loop enables it and then disables it, broadcasting each
    // change.
    lm.setLocationEnabled(false);
    List<Object> events = new ArrayList<>();
    MultiHandler h = new MultiHandler(app, null, null, 7);
    h.startLocationListening(null, events::add);
    for (boolean on : new boolean[] {true, false}) {
      lm.setLocationEnabled(on);
      app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
      shadowOf(Looper.getMainLooper()).idle();
      if (on) {
        // Cancelling after the first event unregisters, so the later disable goes unreported.
        h.onCancel();
      }
    }
    // Only true arrives: starting emits no initial state and nothing follows the cancel.
    assertEquals(List.of(true), events);
  }

  @Test
  public void completedTaskDropsItsTimer() throws Exception {
    ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    PendingTimers timers = new PendingTimers();
    TaskSource source = new TaskSource();
    // The pending entry for req-1 is the task itself.
    timers.entries.put("req-1", source.task);
    ScheduledFuture<?> timeout =
        timer.schedule(() -> source.task.trySetException(new TimeoutException()), 30, TimeUnit.SECONDS);
    // Kind 9 with the map, token and timeout runs when the task completes.
    source.task.addOnCompleteListener(new MultiHandler(timers, "req-1", timeout, 9));
    Thread reply = new Thread(() -> source.setResult("done"));
    reply.start();
    reply.join();
    // These checks follow join, so the listener has finished by then: entry gone, timeout
    // cancelled, task successful.
    assertTrue(timers.entries.isEmpty());
    assertTrue(timeout.isCancelled());
    assertTrue(source.task.isSuccessful());
    // Shuts down the timer thread so it does not outlive the test.
    timer.shutdownNow();
  }

  private boolean notify(FirebaseMessagingService service, String tag, String image, boolean noUi) {
    // Builds a message bundle with title, tag and image, marks it no-UI when asked, and returns
    // showNotification's answer.
    Bundle data = new Bundle();
    data.putString("gcm.n.title", "Alert " + tag);
    data.putString("gcm.n.tag", tag);
    data.putString("gcm.n.image", image);
    // null leaves the no-UI flag unset.
    data.putString("gcm.n.noui", noUi ? "1" : null);
    return new MultiHandler(service, new NotificationParams(data), Executors.newSingleThreadExecutor())
        .showNotification();
  }

  @Test
  public void pushMessageNotification() throws Exception {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
    // A loopback server on a free port serves the 8x8 PNG; any other path gets the server's
    // default not-found answer.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/img.png", ex -> {
      ex.sendResponseHeaders(200, png.size());
      ex.getResponseBody().write(png.toByteArray());
      ex.close();
    });
    server.start();
    String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
        + server.getAddress().getPort();
    FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
    ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    // Before the keyguard enters restricted input mode, the call returns false and posts nothing.
    assertFalse(notify(service, "fg", base + "/img.png", false));
    // Restricted input mode makes the following calls return true.
    shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
    assertTrue(notify(service, "img", base + "/img.png", false));
    // The missing image fails to download, yet the notification is still posted, without a large
    // icon.
    assertTrue(notify(service, "lost", base + "/missing.png", false));
    // A no-UI message returns true without posting anything.
    assertTrue(notify(service, "quiet", null, true));
    server.stop(0);
    // Notifications are found by their tag with id 0.
    Notification posted = nm.getNotification("img", 0);
    assertNotNull(posted.getLargeIcon());
    assertNotNull(posted.extras.get(Notification.EXTRA_PICTURE));
    Notification plain = nm.getNotification("lost", 0);
    assertEquals("Alert lost", plain.extras.getString(Notification.EXTRA_TITLE));
    assertNull(plain.getLargeIcon());
    // Only img and lost were posted.
    assertEquals(2, nm.size());
  }
}

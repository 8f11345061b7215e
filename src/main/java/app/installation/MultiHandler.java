/*
 * Bundles several unrelated handlers into one class. Each constructor gives the untyped fields
 * owner, payload and target its own meaning and records in kind which one was used. Every method
 * casts those fields to the types its matching constructor stored, so a method works only on an
 * instance built for it: handleKeyEvent and redispatchKeyEvent need the keyboard constructor,
 * updateActivityLayout the adapter constructor, and showNotification the messaging constructor.
 * Key events pass from handleKeyEvent to the responders, or straight to redispatchKeyEvent when
 * there are none. redispatchKeyEvent edits the focused text field or re-sends the event through
 * the view tree, and the shared HashSet marks the event so handleKeyEvent lets it through on its
 * way back.
 */
package app.installation;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.LocationManager;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.core.graphics.drawable.IconCompat;

import async.BlockingRunner;

import callbacks.MultiCallback;
import callbacks.SuspendBlock;

import checks.Checks;

import com.google.firebase.messaging.FirebaseMessagingService;

import compat.ExecutorHelper;
import compat.LogHelper;
import compat.ReceiverCompat;
import compat.TaskWaiter;
import compat.ThreadChecks;

import device.DeviceContext;
import device.DeviceInfo;

import deviceimpl.DeviceInfoImpl;

import embedding.EmbedderKeyResponder;
import embedding.EngineView;
import embedding.KeyResponder;
import embedding.KeyboardViewDelegate;

import errors.Errors;

import eventstream.EventStreamHandler;
import eventstream.EventStreamSink;

import futures.ChainedFuture;
import futures.FutureCallbackRunner;
import futures.FutureChains;

import helpers.CaptureTracker;
import helpers.QueueSource;
import helpers.Strings;

import ids.TaggedId;

import io.flutter.embedding.engine.systemchannels.KeyboardChannel;
import io.flutter.plugin.editing.InputConnectionAdaptor;
import io.flutter.plugin.editing.TextInputPlugin;
import io.flutter.view.FlutterCallbackInformation;

import keyboard.EventCallbackBuilder;

import keychannel.KeyEventChannel;

import layout.WindowLayout;

import messaging.ImageDownload;
import messaging.NotificationFactory;
import messaging.NotificationInfo;
import messaging.StateReceiver;

import notification.NotificationBuilder;
import notification.PictureStyle;

import outconfig.OutConfig;

import params.NotificationParams;

import pipeline.CaptureOptions;
import pipeline.CapturePipeline;
import pipeline.CaptureState;
import pipeline.PendingCapture;
import pipeline.TaskRunnable;

import processing.LinkTask;
import processing.SettableSurface;
import processing.SurfaceEdge;
import processing.SurfaceProcessor;

import requests.RequestHandler;

import responses.ResponderCallback;

import scopes.EmptyContext;

import session.SessionConfig;

import app.camera.AdapterHolder;
import shared.CameraHandle;
import shared.CaptureRequest;

import tasks.CompletionListener;
import tasks.TaskImpl;
import tasks.TaskResult;
import tasks.TaskSource;

import transform.OutputTransform;

import values.EmptyValue;

import verify.StateChecks;

import window.LayoutListener;
import window.LayoutTracker;

import work.PendingTimers;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

public final class MultiHandler 
    implements 
        RequestHandler
        , CompletionListener
        , EventStreamHandler {

    /**
     * Set by each constructor: 0 for the token builder, 1 keyboard, 2 queue, 3 capture request, 4
     * surface linking, 6 layout cache, 8 notifications, or any value passed to the general
     * constructor. Only toString reads it, to pick the form used for 5.
     */
    public final int kind;
    
    /**
     * Depending on the constructor, this holds a Long expiration timestamp, the redispatched-event
     * set, a monitor object, a device context, a camera handle, a ReentrantLock, the messaging
     * service, or a Context or PendingTimers set through the general constructor.
     */
    public Object owner;
    /**
     * Holds the token or another String, the responder array, the ArrayDeque, device info, the
     * surface processor, the adapter or the executor, depending on the constructor.
     */
    public Object payload;
    public Object target;    

    /**
     * Leaves the three object fields null for the caller to fill. TokenResult.builder uses kind 0
     * and then presets owner to 0L.
     */
    public MultiHandler(int kind) {
        this.kind = kind;
    }

    /**
     * Builds a TokenResult from the builder fields: payload as the token string, owner unboxed
     * from a Long as the expiration timestamp, and target as the response code.
     */
    public TokenResult build() {
        String missingProperties = "";
        if (missingProperties.isEmpty()) {
            return new TokenResult(
                    (String) this.payload,
                    (Long) this.owner,
                    (TokenResponseCode) this.target
            );
        }
        StringBuilder missing = new StringBuilder();
        missing.append("Missing required properties:");
        missing.append(missingProperties);
        Errors.illegalState(missing.toString());
        return null;
    }

    /**
     * Layout cache: payload is the adapter whose LayoutTracker holds the listeners, and owner is
     * the lock that guards target. target is a weak map from each activity to its last reported
     * layout, so an entry can be dropped once its activity is no longer strongly reachable.
     */
    public MultiHandler(AdapterHolder adapter) {
        this.kind = 6;
        this.payload = adapter;
        this.owner = new ReentrantLock();
        this.target = new WeakHashMap();
    }

    public void updateActivityLayout(
        Activity activity, 
        WindowLayout layout
    ) {        
        Object key = activity;
        Object rawLock = owner;

        WeakHashMap cache = (WeakHashMap) target;

        ReentrantLock lock;
        lock = (ReentrantLock) rawLock;

        // Calling getClass() throws NullPointerException for a null activity before the lock is
        // taken.
        key.getClass();
        lock.lock();
        try {
            // A layout equal to the cached one for this activity returns early, so listeners hear
            // only changes.
            if (layout.equals(cache.get(key))) {
                return;
            }
            
            // Only the map update runs under the lock. The listener callbacks below run after it
            // is released.
            cache.put(key, layout);
        } finally {
            lock.unlock();
        }

        AdapterHolder adapter = (AdapterHolder) this.payload;
        LayoutTracker tracker = (LayoutTracker) adapter.payload;

        // Only listeners registered for this same activity receive the layout. Each listener
        // stores it before its callback runs.
        for (LayoutListener listener : tracker.listeners) {
            if (!listener.activity.equals(activity)) {
                continue;
            }

            listener.layout = layout;
            listener.callback.accept(layout);
        }
    }

    /**
     * Key handling: owner is the set of events being redispatched, and target is the view
     * delegate, also used as the engine view. payload holds the two responders, the embedder
     * responder first and then the channel responder, both built on the engine's binary messenger,
     * and handleKeyEvent calls them in that order.
     */
    public MultiHandler(KeyboardViewDelegate viewDelegate) {
        this.kind = 1;
        
        this.owner = new HashSet();
        this.target = viewDelegate;
        
        EngineView engine = (EngineView) viewDelegate;

        EmbedderKeyResponder embedderResponder
            = new EmbedderKeyResponder(engine.getBinaryMessenger());

        KeyEventChannel keyEventChannel = new KeyEventChannel(engine.getBinaryMessenger());

        MultiCallback channelResponder = new MultiCallback(keyEventChannel);

        KeyResponder[] responders = new KeyResponder[] { 
            embedderResponder,
            channelResponder
        };
        this.payload = responders;

        KeyboardChannel keyboardChannel = new KeyboardChannel(
            engine.getBinaryMessenger()
        );

        // The keyboard channel reports back to this handler.
        keyboardChannel.keyboardMethodHandler = this;
    }

    /**
     * Tries to apply a key-down directly to the focused text input. Any event that is not consumed
     * that way is dispatched again from the engine's root view.
     */
    public void redispatchKeyEvent(KeyEvent event) {
        HashSet events = (HashSet) this.owner;
        
        KeyboardViewDelegate viewDelegate 
            = (KeyboardViewDelegate) this.target;

        // Without a view delegate there is no view to dispatch to, so the event is dropped.
        if (viewDelegate == null) {
            return;
        }

        boolean wasConsumed = false;

        EngineView engine = (EngineView) viewDelegate;        
        TextInputPlugin textInput = engine.textInput;

        InputMethodManager manager 
            = textInput.inputMethodManager;

        // Direct editing happens only while the input method manager accepts text and an input
        // connection exists. Otherwise the event goes straight to redispatch.
        if (manager.isAcceptingText()) {
            InputConnectionAdaptor proxy = textInput.inputConnection;
            if (proxy != null) {
                SpannableStringBuilder editable = proxy.editable;
                int action = event.getAction();
                 
                // Only ACTION_DOWN is handled here. Key-up and other actions fall through to
                // redispatch.
                if (action == KeyEvent.ACTION_DOWN) {
                    int code = event.getKeyCode();
                    boolean shiftDown = event.isShiftPressed();

                    // Arrow keys are passed to the connection's movement handlers together with
                    // the shift state. The first argument is true for left and up. The handler's
                    // return value decides whether redispatch is skipped.
                    if (code == KeyEvent.KEYCODE_DPAD_LEFT) {
                        wasConsumed = proxy.handleHorizontalMovement(true, shiftDown);
                    } else if (code == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        wasConsumed = proxy.handleHorizontalMovement(false, shiftDown);
                    } else if (code == KeyEvent.KEYCODE_DPAD_UP) {
                        wasConsumed = proxy.handleVerticalMovement(true, shiftDown);
                    } else if (code == KeyEvent.KEYCODE_DPAD_DOWN) {
                        wasConsumed = proxy.handleVerticalMovement(false, shiftDown);
                    } else {
                        // Enter on a field without TYPE_TEXT_FLAG_MULTI_LINE runs the editor
                        // action taken from imeOptions masked with IME_MASK_ACTION, rather than
                        // inserting text. On a multi-line field, Enter falls through to character
                        // insertion.
                        if (
                            (code == KeyEvent.KEYCODE_ENTER || code == KeyEvent.KEYCODE_NUMPAD_ENTER)
                            && (proxy.editorInfo.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0
                        ) {
                            proxy.performEditorAction(
                                proxy.editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION);
                            wasConsumed = true;
                        } else {
                            int selStart = Selection.getSelectionStart(editable);
                            int selEnd = Selection.getSelectionEnd(editable);
                            int character = event.getUnicodeChar();
                            // A negative selection bound means there is no selection, and a
                            // Unicode character of 0 means the key types nothing. In either case
                            // the event stays unconsumed and is redispatched.
                            if (selStart >= 0 && selEnd >= 0 && character != 0) {
                                int selMin = Math.min(selStart, selEnd);
                                int selMax = Math.max(selStart, selEnd);
                                proxy.beginBatchEdit();
                                // The typed character replaces the selection. For a selection from
                                // 5 to 2, selMin is 2, characters 2 to 4 are deleted, the
                                // character goes in at 2 and the cursor moves to 3. The begin and
                                // end batch-edit calls bracket the change as one edit.
                                if (selMin != selMax) {
                                    editable.delete(selMin, selMax);
                                }
                                editable.insert(selMin, String.valueOf((char) character));
                                int newSelIndex = selMin + 1;
                                proxy.setSelection(newSelIndex, newSelIndex);
                                proxy.endBatchEdit();
                                wasConsumed = true;
                            }
                        }
                    }
                }
            }
        }

        
        if (!wasConsumed) {
            // Remembered so that handleKeyEvent lets the event pass when it comes back.
            events.add(event);
            View rootView = engine.getRootView();
            rootView.dispatchKeyEvent(event);

            // If the event is still in the set after dispatch, handleKeyEvent never saw it, so
            // something earlier in the view tree consumed it. Removing it here also keeps the set
            // from holding it.
            if (events.remove(event)) {
                Log.w("KeyboardManager",
                    "A redispatched key event was consumed before reaching KeyboardManager");
            }
        }
    }

    /**
     * Returns false only for an event this handler redispatched, which lets that event continue
     * through normal handling. Every other event is reported as handled, either redispatched at
     * once or given to each responder.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        KeyResponder[] handlers = (KeyResponder[]) this.payload;
        HashSet events = (HashSet) this.owner;

        // An event redispatched by this handler is not handled a second time.
        if (events.remove(event)) {
            return false;
        }

        // With no responders, the event is redispatched immediately and still reported as handled.
        if (handlers.length == 0) {
            this.redispatchKeyEvent(event);
            return true;
        }

        EventCallbackBuilder callbackBuilder = new EventCallbackBuilder(this, event);

        for (KeyResponder handler : handlers) {
            // Each responder gets its own fresh, uncalled callback. All the callbacks share one
            // EventCallbackBuilder holding this handler and the event.
            ResponderCallback callback = new ResponderCallback();
            callback.builder = callbackBuilder;
            callback.called = false;

            handler.handleEvent(
                event, 
                callback
            );
        }
        return true;
    }

    /**
     * Queue holder: owner is a plain monitor object guarding payload, which is an ArrayDeque with
     * initial capacity 3. target keeps the queue source.
     */
    public MultiHandler(QueueSource queueBuilder) {
        this.kind = 2;
        this.owner = new Object();
        this.payload = new ArrayDeque(3);
        this.target = queueBuilder;
    }

    /**
     * Removes and returns the last element while holding the monitor. ArrayDeque.removeLast throws
     * NoSuchElementException when the deque is empty.
     */
    public Object takeLast() {
        ArrayDeque deque = (ArrayDeque) this.payload;

        synchronized (this.owner) {
            return deque.removeLast();
        }
    }

    /**
     * Only kind 5 has a custom form, built from payload as the bundle path and target as
     * FlutterCallbackInformation for the library path and callback name. Every other kind uses
     * Object.toString.
     */
    @Override public String toString() {
        if (this.kind != 5) {
            return super.toString();
        }

        FlutterCallbackInformation info = (FlutterCallbackInformation) this.target;

        StringBuilder sb = new StringBuilder();
        sb.append("DartCallback( bundle path: ");
        sb.append((String) this.payload);
        sb.append(", library path: ");
        sb.append(info.callbackLibraryPath);
        sb.append(", function: ");
        return Strings.appendAndBuild(sb, info.callbackName, " )");
    }

    /**
     * Stores the three fields as given, with a kind chosen by the caller. payload is typed String
     * here, matching the String casts in onComplete and in the kind 5 toString.
     */
    public MultiHandler(
        Object owner, 
        String payload, 
        Object target, 
        int kind
    ) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Surface linking: owner is the camera handle given to output transforms, and payload is the
     * surface processor. target stays null.
     */
    public MultiHandler(CameraHandle camera, SurfaceProcessor processor) {
        this.kind = 4;
        this.owner = camera;
        this.payload = processor;
    }

    /**
     * Links one output edge of a processing node to its surface. It first builds the output
     * transform from the node's resolution and the entry's crop, rotation, mirroring and output
     * index. It then marks the edge linked and chains the link onto the surface future, with the
     * callbacks run on the main thread.
     */
    public void linkOutputEdge(
        SurfaceEdge node, 
        Map.Entry<
            OutConfig, 
            SurfaceEdge
        > entrySet
    ) {
        SurfaceEdge value = entrySet.getValue();
        String msg = "     -> outputEdge = " + value;

        String tag = "SurfaceProcessorNode";
        LogHelper.debug(tag, msg);

        Size inputSize = node.spec.resolution;
        Rect cropRect = entrySet.getKey().cropRect;

        // The camera handle goes into the transform only when the input node uses the camera.
        // Otherwise null is passed.
        Object owner = node.usesCamera ? this.owner : null;
        
        int rotationDegrees = entrySet.getKey().rotationDegrees;
        boolean mirroring = entrySet.getKey().mirroring;

        OutputTransform outputTransform;
        outputTransform = new OutputTransform(
                inputSize,
                cropRect,
                (CameraHandle) owner,
                rotationDegrees,
                mirroring
        );

        int outputIndex = entrySet.getKey().outputIndex;

        SurfaceEdge outputEdge = value;
        // Must run on the main thread, on an edge that is neither closed nor already linked. The
        // checks come before linked is set, so a second call on the same edge fails instead of
        // linking twice.
        ThreadChecks.assertMainThread();
        outputEdge.checkNotClosed();
        StateChecks.checkState(
            "Consumer can only be linked once.",
            !outputEdge.linked
        );

        outputEdge.linked = true;

        MultiCallback onInputEdgeInvalidated;

        // This callback, bound to this handler and the edge, is handed to the runner registered on
        // the link future.
        onInputEdgeInvalidated = new MultiCallback(this, outputEdge, 14, false);

        SettableSurface linkToNode = outputEdge.surface;

        ChainedFuture future;

        // LinkTask is chained onto the edge's surface future, so linking starts only after that
        // future completes, and it runs on the main thread executor.
        future = FutureChains.transformAsync(
            linkToNode.getSurfaceFuture(),
            new LinkTask(
                outputEdge, 
                linkToNode, 
                outputIndex, 
                outputTransform,
                null
            ),
            ExecutorHelper.mainThread()
        );

        FutureCallbackRunner callback = new FutureCallbackRunner(0, future, onInputEdgeInvalidated);

        future.addListener(
            ExecutorHelper.mainThread(), 
            callback
        );
    }    

    /**
     * Submits one capture request through a newly built CapturePipeline and blocks the calling
     * thread until the SuspendBlock awaiting that capture produces a Boolean.
     */
    @Override
    public boolean handleRequest(CaptureRequest request) {
        CaptureOptions options = new CaptureOptions();
        CaptureState state = new CaptureState();
        // payload must be a DeviceInfoImpl, because its id is read directly to form the tagged
        // camera id.
        DeviceInfo deviceInfo = (DeviceInfo) this.payload;
        String id = ((DeviceInfoImpl) deviceInfo).id;
        TaggedId cameraId = new TaggedId(id, 1);
        SessionConfig sessionConfig = (SessionConfig) this.target;

        Workaround workaround = new Workaround(
                sessionConfig.getOptions()
        );

        CaptureTracker tracker = new CaptureTracker();
        
        CapturePipeline pipeline 
            = new CapturePipeline(
                    options, 
                    state, 
                    cameraId, 
                    sessionConfig, 
                    tracker, 
                    workaround, 
                    deviceInfo, 
                    null, 
                    null
            );

        EmptyValue empty = EmptyValue.INSTANCE;
        PendingCapture capture 
            = pipeline.submit(
                0, 
                request, 
                true, 
                null, 
                null, 
                empty, 
                empty
            );

        SuspendBlock awaitCapture = new SuspendBlock(this, capture, null, 4);

        return (Boolean) BlockingRunner.runBlocking(EmptyContext.INSTANCE, awaitCapture);
    }    

    /**
     * Capture handler: payload is the device info, owner the device context and target the session
     * config whose options feed the Workaround.
     */
    public MultiHandler(DeviceInfo deviceInfo, DeviceContext context, SessionConfig sessionConfig) {
        this.kind = 3;

        this.payload = deviceInfo;
        this.owner = context;
        this.target = sessionConfig;
    }

    /**
     * Stops location updates by unregistering the receiver that startLocationListening stored in
     * target. It does nothing if there is no context or no receiver has been stored.
     */
    @Override
    public void onCancel() {
        Context context = (Context) this.owner;

        if (context == null) {
            return;
        }

        StateReceiver receiver
            = (StateReceiver) this.target;
        
        if (receiver == null) {
            return;
        }

        context.unregisterReceiver(receiver);
    }

    /**
     * Registers a StateReceiver in mode 2 that is given the sink, for both
     * PROVIDERS_CHANGED_ACTION and ACTION_PROVIDER_CHANGED broadcasts. The receiver is stored in
     * target before registration, so onCancel can find it.
     */
    @Override
    public void startLocationListening(
        Object arguments, 
        EventStreamSink observer
    ) {
        Context activity = (Context) this.owner;
        // Without a context, no receiver is created or registered.
        if (activity == null) {
            return;
        }
        IntentFilter filter;

        filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);

        filter.addAction(Intent.ACTION_PROVIDER_CHANGED);

        StateReceiver receiver = new StateReceiver(
            2, 
            observer           
        );

        this.target = receiver;
        ReceiverCompat.register(activity, receiver, filter, null);        
    }

    /**
     * When the watched task completes, its token is removed from the shared timers map under that
     * map's own lock. The scheduled timeout is then cancelled without interrupting it if it is
     * already running.
     */
    @Override
    public void onComplete(TaskResult task) {
        PendingTimers timers = (PendingTimers) this.owner;
        String token = (String) this.payload;
        ScheduledFuture future = (ScheduledFuture) this.target;

        synchronized (timers.entries) {
            timers.entries.remove(token);
        }

        future.cancel(false);
    }

    /**
     * Notification display: owner is the messaging service, also used as the Context for system
     * services, payload is the executor for image downloads, and target holds the message
     * parameters.
     */
    public MultiHandler(
        FirebaseMessagingService service, 
        NotificationParams params, 
        ExecutorService executor
    ) {
        this.kind = 8;
        this.payload = executor;
        this.owner = service;
        this.target = params;
    }

    /**
     * Returns false when the screen is not locked and this process is in the foreground. Otherwise
     * it returns true, either because the message asked for no UI or after posting a notification.
     */
    public boolean showNotification() {
        Object messagePayload 
            = this.target;
        NotificationParams msg 
            = (NotificationParams) messagePayload;
        
        String tag = "FirebaseMessaging";
        // When gcm.n.noui is true, the message counts as handled and no notification is built.
        if (msg.getBoolean("gcm.n.noui")) {
            return true;
        }

        Object context = this.owner;
        Context actual = (Context) context;

        Object keyguardS 
            = actual
                .getSystemService("keyguard");

        KeyguardManager kgm 
            = (KeyguardManager) keyguardS;

        // While the keyguard restricts input, the foreground check is skipped, so the notification
        // is posted even if the app is on top.
        boolean inKeyguard 
            = kgm.inKeyguardRestrictedInputMode();

        if (!inKeyguard) {
            int pid, processId;
            pid = android.os.Process.myPid();
    
            Object activityS;
            activityS = actual.getSystemService("activity");

            ActivityManager manager 
                = (ActivityManager) activityS;

            List<RunningAppProcessInfo> processes 
                = manager.getRunningAppProcesses();
            
            // Scans the running processes for this app's pid. If getRunningAppProcesses returns
            // null, the process is not found, and the notification is posted.
            if (processes != null) {
                
                for (
                    RunningAppProcessInfo proc 
                    : processes
                ) {                    
                    processId = proc.pid;
    
                    if (processId != pid) {
                        continue;
                    }
    
                    // The app is in the foreground: no notification is shown.
                    int importance = proc.importance;
                    if (importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return false;
                    }
                    // Only this process matters, so the scan stops as soon as it is found in any
                    // state other than foreground.
                    break;
                }
            }        
        }

        String imageUrlRaw 
            = msg.getString("gcm.n.image");

        String imageUrlStr;
        imageUrlStr = imageUrlRaw;

        ImageDownload imageDownload;
        imageDownload = null;

        // A missing or empty image URL means no download. A malformed URL is logged, and the
        // notification goes out without an image.
        if (!TextUtils.isEmpty(imageUrlStr)) {
            try {
                URL imageUrl;
                imageUrl = new URL(imageUrlStr);
                imageDownload = new ImageDownload(imageUrl);
            } catch (MalformedURLException e) {
                String warnMsg;
                StringBuilder sb = new StringBuilder();
                sb.append("Not downloading image, bad URL: ");
                sb.append(imageUrlStr);
                warnMsg = sb.toString();
                Log.w(tag, warnMsg);
            }
        }

        // The download is submitted before the notification is built, so it can run meanwhile. The
        // Future is stored on the download so close can use it, and the TaskSource's task is what
        // is awaited below.
        if (imageDownload != null) {
            Object executorS 
                = this.payload;
            ExecutorService executor 
                = (ExecutorService) executorS;

            TaskSource futureResultHolder 
                = new TaskSource();

            TaskRunnable downloadTask = new TaskRunnable(
                8, 
                imageDownload, 
                futureResultHolder
            );

            Future result = executor.submit(downloadTask);
            imageDownload.future = result;
            imageDownload.task = futureResultHolder.task;
        }

        NotificationInfo wrapper
            = NotificationFactory.create((FirebaseMessagingService) this.owner, msg);
            
        NotificationBuilder builder = wrapper.builder;

        if (imageDownload != null) {
            try {
                Object futureObj;
                futureObj = imageDownload.task;

                TaskImpl future = (TaskImpl) futureObj;
                Checks.notNull(future);

                long timeout;
                timeout = 5;

                // Waits on the download task with a timeout of 5. The bitmap becomes the builder's
                // large icon and also the picture of the style, whose own large icon is explicitly
                // set to null.
                Object rawbitmap 
                    = TaskWaiter.await(
                        future, 
                        timeout
                );

                Bitmap bitmap 
                    = (Bitmap) rawbitmap;

                builder.setLargeIcon(bitmap);
                
                PictureStyle style = new PictureStyle();
                style.pictureIcon 
                    = bitmap == null 
                        ? null 
                        : IconCompat.createWithBitmap(bitmap);

                style.largeIcon = null;
                style.largeIconSet = true;
                builder.setStyle(style);

            } catch (ExecutionException e) {
                // A failed download is only logged with its cause, and the notification still goes
                // out without the image.
                String warnMsg;
                StringBuilder sb = new StringBuilder();
                sb.append("Failed to download image: ");

                sb.append(e.getCause());
                warnMsg = sb.toString();
                Log.w(tag, warnMsg);

            } catch (InterruptedException e) {
                String warnMsg;
                warnMsg = "Interrupted while downloading image, "
                 + "showing notification without it";

                Log.w(tag, warnMsg);
                // The download is closed, and the thread's interrupt flag is set again, so code
                // further up the stack still sees the interruption.
                imageDownload.close();
                Thread th 
                    = Thread
                        .currentThread();
                th.interrupt();

            } catch (TimeoutException e) {
                String warnMsg;
                warnMsg = "Failed to download image in time, "
                    + "showing notification without it";
                Log.w(tag, warnMsg);
                // On timeout the download is closed, and the notification is built without the
                // image.
                imageDownload.close();
            }
        }
        
        if (Log
                .isLoggable(tag, Log.DEBUG)
        ) {
            String msg0;
                msg0 = "Showing notification";
            Log.d(tag, msg0);
        }

        Object rawNM;
        rawNM = actual.getSystemService("notification");

        NotificationManager nm 
            = (NotificationManager) rawNM;

        // Posted under the factory's tag with id 0, so a later notification with the same tag
        // replaces this one.
        String notificationTag = (String) wrapper.tag;
        Notification notif = builder.build();
        nm.notify(notificationTag, 0, notif);

        return true;
    }
}

/*
 * Wraps one payload object behind many unrelated callback, stream, factory and camera interfaces,
 * with the integer kind recording which role an instance was built for. Each constructor fixes the
 * kind and fills the payload, and every method casts the payload to the single type it needs. Only
 * get, collect and toString branch on kind; the other methods cast without checking, so a caller
 * must call only the methods that match the payload it supplied. The companion chooses default
 * payloads by kind and lets a factory be assigned to an empty holder once.
 */
package app.camera

import android.app.Activity
import android.content.Context
import android.hardware.camera2.params.StreamConfigurationMap
import android.net.Uri
import android.util.Size

import androidx.camera.camera2.compat.quirk.CloseCameraDeviceOnCameraGraphCloseQuirk
import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk

import com.google.android.gms.location.LocationAvailability

import io.flutter.embedding.engine.renderer.FlutterRenderer
import io.flutter.view.RenderSurface

import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.coroutineContext

import app.state.StateList
import atomic.StateRef
import binder.BinderProxy
import client.ServiceClient
import collectors.ForwardingCollector
import combine.AsyncMapper
import combine.CombinedFuture
import combine.ImmediateFutures
import concurrent.FutureResult
import deferred.DeferredTask
import deferred.ResultCallback
import engine.MessageDispatcher
import errors.ArgumentErrors
import factory.InstanceFactory
import fileprovider.PathStrategies
import flow.ValueCollector
import flow.ValueStream
import flowcheck.ContextCheckedCollector
import futures.CompleterResolver
import futures.ResultCompleter
import geoerrors.LocationErrorCode
import lifecycle.CreationState
import lifecycle.CreationToken
import lifecycle.PathErrors
import locationapi.CompletionBinder
import locationapi.LocationApiClient
import locationapi.LocationServiceProxy
import locationapi.ParcelWriter
import mapping.ValueMapper
import markers.QuirkAware
import messaging.MessageHandler
import messaging.MessageReply
import messaging.MessageSender
import messaging.QueueOptions
import observe.DataObserver
import options.CaptureOptions
import platform.RenderBinding
import platform.RenderTarget
import provider.InstanceProvider
import quirk.CameraQuirkContext
import quirk.DeviceQuirkRegistry
import remote.ListenerNotifier
import remote.RemoteInvocation
import requests.LocationQuery
import service.CameraService
import shared.HandlerQueue
import shared.LocationServiceChecks
import shared.LocationSession
import storage.EventSchemaManager
import streams.SourceStream
import support.AtomicRefs
import support.CameraLog
import tasks.CancelListener
import tasks.CompletionSource
import tasks.FailureListener
import tasks.SuccessListener
import util.StateChecks
import util.ValueConsumer

// The kind selects which of the adapter behaviours this instance provides.
class AdapterHolder(val kind: Int, @JvmField var payload: Any?) :
    ReadableConfigSource,
    InstanceFactory,
    RemoteInvocation,
    ListenerNotifier,
    RenderSurface,
    AsyncMapper,
    CompleterResolver,
    ValueStream,
    DataObserver,
    QuirkAware,
    RenderTarget,
    ResultCallback,
    MessageSender,
    MutableConfigBuilder,
    SuccessListener,
    FailureListener,
    CancelListener {

    /**
     * The payload comes from initialPayload: kind 16 looks up the extra-cropping quirk, 20 creates
     * fresh mutable options, 28 a latch with count 1, and every other kind looks up the
     * close-camera-device quirk.
     */
    constructor(kind: Int) : this(kind, initialPayload(kind))

    /**
     * The flag is not stored; this form always starts with a null payload.
     */
    constructor(kind: Int, flag: Boolean) : this(kind, null as Any?)

    /**
     * Kind 24 holds the config that getConfig later returns.
     */
    constructor(config: CameraConfig) : this(24, config)
    /**
     * Kind 26 keeps the paused flag inside an AtomicBoolean.
     */
    constructor(paused: Boolean) : this(26, AtomicBoolean(paused))

    /**
     * Kind 17 stores only the quirk context; stateList and cameraService are not kept by this
     * class.
     */
    constructor(quirkContext: CameraQuirkContext, stateList: StateList, cameraService: CameraService) : this(17, quirkContext) {
        lazy(DeferredTask(8, this))
    }

    /**
     * Kind 27 starts in the PENDING state held by an atomic reference, which markCreated later
     * swaps; the token itself is not stored.
     */
    constructor(token: CreationToken) : this(27, AtomicRefs.of(CreationState.PENDING))

    /**
     * Kind 11 stores a suspend block that collect runs.
     */
    constructor(consumer: suspend (ValueCollector) -> Unit) : this(11, consumer)

    /**
     * Kind 4 delegates to an assigned factory and throws IllegalStateException while none is set.
     * Any other kind reads a Context from the provider and builds a new EventSchemaManager on each
     * call.
     */
    override fun get(): Any? = when (kind) {
        4 -> ((payload as InstanceFactory?) ?: throw IllegalStateException()).get()
        else -> ((payload as InstanceProvider).get() as Context).let { context ->
            EventSchemaManager(EventSchemaManager.SCHEMA_VERSION, context, "com.google.android.datatransport.events")
        }
    }

    /**
     * Builds a Binder request from the stored query, a callback binder that completes the given
     * source, and a null string, then sends it with transaction code 63. The remote side reads a
     * parcel in write order, so these writes must keep this sequence.
     */
    override fun accept(client: Any?, source: Any?) {
        val completionSource = source as CompletionSource
        val serviceClient: ServiceClient = client as LocationApiClient
        val query = payload as LocationQuery
        val proxy: BinderProxy = serviceClient.getService() as LocationServiceProxy
        val callback = CompletionBinder(0, completionSource)
        val parcel = proxy.obtainParcel()
        ParcelWriter.writeParcelable(parcel, query)
        parcel.writeStrongBinder(callback)
        parcel.writeString(null)
        proxy.transact(parcel, 63)
    }

    /**
     * The mapping runs synchronously on the caller's thread, and its result is wrapped in an
     * already-completed future.
     */
    override fun apply(input: Any?): FutureResult {
        return ImmediateFutures.of((payload as ValueMapper).map(input))
    }

    /**
     * Success, failure and cancel each count the latch down once, so with the count-1 latch of
     * kind 28 the first outcome releases every waiter.
     */
    override fun onSuccess(result: Any?) {
        (payload as CountDownLatch).countDown()
    }

    /**
     * Throws NullPointerException on every call.
     */
    override fun getMutableConfig(): MutableOptions {
        throw NullPointerException()
    }

    /**
     * Copies each option of the given config, together with its priority, into the held mutable
     * options; an empty config changes nothing.
     */
    fun addAllOptions(config: CameraConfig) {
        for (key in config.listOptions()) {
            (payload as MutableOptions).insertOption(key, config.getOptionPriority(key), config.retrieveOption(key))
        }
    }

    override fun onNewData(value: Any?) {
        (payload as ValueConsumer).accept(value)
    }

    // Fails right away with a null pointer.
    suspend fun awaitAvailability() {
        throw NullPointerException()
    }

    /**
     * Builds the capture options from a snapshot of the held options at the moment of the call.
     */
    fun buildConfig(): CaptureOptions {
        return CaptureOptions(OptionsSnapshot.from(payload as MutableOptions))
    }

    /**
     * Returns null when the map is null or when reading its formats throws either caught
     * exception. Otherwise each int is boxed in order: a 3-entry IntArray gives a 3-element
     * Integer array, and an empty IntArray gives an empty array, not null.
     */
    fun getOutputFormats(): Array<Int?>? {
        var formats: IntArray? = null
        try {
            val config = payload as StreamConfigurationMap?
            if (config != null) {
                formats = config.outputFormats
            }
        } catch (e: NullPointerException) {
            CameraLog.warn("StreamConfigurationMapCompatBaseImpl", "Failed to get output formats from StreamConfigurationMap", e)
        } catch (e2: IllegalArgumentException) {
            CameraLog.warn("StreamConfigurationMapCompatBaseImpl", "Failed to get output formats from StreamConfigurationMap", e2)
        }
        return formats?.let { outputFormats ->
            arrayOfNulls<Int>(outputFormats.size).also { integers ->
                for (index in outputFormats.indices) {
                    integers[index] = outputFormats[index]
                }
            }
        }
    }

    /**
     * A null map yields 0 rather than an exception.
     */
    fun getOutputMinFrameDuration(format: Int, size: Size): Long = (payload as StreamConfigurationMap?)?.getOutputMinFrameDuration(format, size) ?: 0L

    fun getOutputSizes(format: Int): Array<Size>? = (payload as StreamConfigurationMap?)?.getOutputSizes(format)

    fun getUriForFile(file: File?, authority: String?): Uri? {
        val paths = PathStrategies.strategyFor(payload as Activity, authority)
        val canonicalPath = try {
            // A null file throws here. An unresolvable path goes to PathErrors.raise, which
            // throws.
            file!!.canonicalPath
        } catch (e: IOException) {
            PathErrors.raise(file, "Failed to resolve canonical path for ")
            return null
        }
        var path: Map.Entry<String, File>? = null
        for (candidate in paths.roots.entries) {
            val candidatePath = candidate.value.path
            // Appending "/" after trimming makes /data/files2/x fail to match the root
            // /data/files, so only whole directory names count as a prefix.
            if (PathStrategies.trimTrailingSlash(canonicalPath).startsWith(PathStrategies.trimTrailingSlash(candidatePath) + "/") && (path == null || candidatePath.length > path.value.path.length)) {
                path = candidate
            }
        }
        if (path != null) {
            var path2 = path.value.path
            // A root ending in "/" already accounts for the separator; otherwise one more
            // character is skipped, so the relative part never starts with "/".
            path2 = if (path2.endsWith("/")) canonicalPath.substring(path2.length) else canonicalPath.substring(path2.length + 1)
            return Uri.Builder().scheme("content").authority(paths.authority).encodedPath(Uri.encode(path.key) + "/" + Uri.encode(path2, "/")).build()
        }
        val message = "Failed to find configured root that contains $canonicalPath"
        // The method reaches return null only if raise returns normally.
        ArgumentErrors.raise(message)
        return null
    }

    /**
     * Swaps in CREATED atomically and throws only when the previous state was CREATING; coming
     * from PENDING or CREATED it returns quietly.
     */
    fun markCreated() {
        if (StateRef.UPDATER.getAndSet(payload as StateRef, CreationState.CREATED) == CreationState.CREATING) {
            throw NullPointerException()
        }
    }

    /**
     * The finally block releases the checked collector even when the block throws or is cancelled.
     * Other kinds forward the source stream through a ForwardingCollector built with 2.
     */
    override suspend fun collect(collector: ValueCollector) {
        when (kind) {
            11 -> {
                // Runs the stored block against a collector that checks its coroutine context.
                val checked = ContextCheckedCollector(collector, coroutineContext)
                try {
                    (payload as suspend (ValueCollector) -> Unit).invoke(checked)
                } finally {
                    checked.release()
                }
            }
            else -> (payload as SourceStream).collect(ForwardingCollector(collector, 2))
        }
    }

    /**
     * The error is only logged; no consumer is notified.
     */
    override fun onError(e: Throwable) {
        CameraLog.error("ObserverToConsumerAdapter", "Unexpected error in Observable", e)
    }

    /**
     * The two-argument overloads of send and setMessageHandler pass null for the reply or queue.
     */
    override fun send(channel: String?, message: ByteBuffer?) {
        (payload as MessageDispatcher).send(channel, message, null)
    }

    override fun send(channel: String?, message: ByteBuffer?, reply: MessageReply?) {
        (payload as MessageDispatcher).send(channel, message, reply)
    }

    override fun setMessageHandler(channel: String?, handler: MessageHandler?) {
        (payload as MessageDispatcher).setMessageHandler(channel, handler, null)
    }

    override fun setMessageHandler(channel: String?, handler: MessageHandler?, queue: HandlerQueue?) {
        (payload as MessageDispatcher).setMessageHandler(channel, handler, queue)
    }

    override fun makeTaskQueue(options: QueueOptions?): HandlerQueue? = (payload as MessageDispatcher).makeTaskQueue(options)

    override fun onFailure(e: Exception) {
        (payload as CountDownLatch).countDown()
    }

    override fun detachFromRenderer() {
        (payload as RenderBinding).renderer = null
    }

    /**
     * The state check rejects a second completer before the field is overwritten. The returned
     * string serves as a label and has no other effect.
     */
    override fun attachCompleter(completer: ResultCompleter?): String {
        val future = payload as CombinedFuture
        StateChecks.checkState("The result can only set once!", future.completer == null)
        future.completer = completer
        return "ListFuture[$this]"
    }

    /**
     * Attaching stores the renderer in the shared binding, and detaching clears it to null.
     */
    override fun attachToRenderer(renderer: FlutterRenderer?) {
        (payload as RenderBinding).renderer = renderer
    }

    override fun getConfig(): CameraConfig {
        return payload as CameraConfig
    }

    /**
     * Only kind 0 formats its payload, so a payload of 5 prints as [Result: <Value: 5>].
     */
    override fun toString(): String = when (kind) {
        0 -> {
            val value = "Value: $payload"
            "[Result: <$value>]"
        }
        else -> super.toString()
    }

    override fun onCanceled() {
        (payload as CountDownLatch).countDown()
    }

    /**
     * Runs under the session's lock. The error reaches the session only when the error callback is
     * set; otherwise nothing happens.
     */
    override fun notifyListener(listener: Any?) {
        val session = listener as LocationSession
        val availability = payload as LocationAvailability
        synchronized(session) {
            // The service check runs only when location is reported unavailable.
            if (!availability.isLocationAvailable() && !LocationServiceChecks.isLocationServiceEnabled(session.context)) {
                session.callbacks.errorCallback?.onError(LocationErrorCode.locationServicesDisabled)
            }
        }
    }

    /**
     * Failures to notify are ignored.
     */
    override fun onNotifyFailed() {}

    companion object {
        private fun initialPayload(kind: Int): Any? = when (kind) {
            16 -> DeviceQuirkRegistry.all().get(ExtraCroppingQuirk::class.java)
            20 -> MutableOptions.create()
            28 -> CountDownLatch(1)
            else -> DeviceQuirkRegistry.all().get(CloseCameraDeviceOnCameraGraphCloseQuirk::class.java)
        }

        /**
         * A payload of any other non-null type fails the cast with ClassCastException before the
         * null check runs.
         */
        @JvmStatic
        fun assignPayloadOnce(holder: AdapterHolder, factory: InstanceFactory?) {
            if ((holder.payload as InstanceFactory?) != null) {
                throw IllegalStateException()
            }
            holder.payload = factory
        }
    }
}

/*
 * Robolectric tests for AdapterHolder, whose behaviour is picked by the int kind or payload type
 * given to its constructor. Each test builds holders for one role, such as a factory assigned
 * once, a location binder call, a future mapper, a countdown latch, option copying, a stream
 * configuration wrapper, file URIs or flow collection, and checks only that role's visible result.
 * Several tests read the payload back to inspect the state the holder keeps.
 */
package app.camera

import android.app.Activity
import android.content.ContentValues
import android.database.DatabaseUtils
import android.graphics.ImageFormat
import android.location.LocationManager
import android.os.Binder
import android.os.Parcel
import android.util.Log
import android.util.Size
import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk
import app.camera.CameraConfig.OptionPriority.OPTIONAL
import app.camera.CameraConfig.OptionPriority.REQUIRED
import app.noop.NoOpCloseable
import app.state.FlowCollector
import app.state.StateList
import atomic.StateRef
import combine.CombinedFuture
import combine.ImmediateFutures
import com.google.android.gms.location.LocationAvailability
import engine.Engine
import flow.ValueCollector
import futures.ChainedFuture
import futures.ResultCompleter
import geoerrors.LocationErrorCode
import io.flutter.embedding.engine.renderer.FlutterRenderer
import java.io.File
import java.nio.ByteBuffer
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import lambda.FunctionType
import lifecycle.CreationState.CREATED
import lifecycle.CreationState.CREATING
import lifecycle.CreationToken
import locationapi.CompletionBinder
import locationapi.LocationApiClient
import locationapi.LocationServiceProxy
import mapping.ValueMapper
import messaging.QueueOptions
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import platform.RenderBinding
import provider.InstanceProvider
import quirk.CameraQuirkContext
import requests.LocationQuery
import service.CameraService
import shared.LocationSession
import storage.EventSchemaManager
import streams.SourceStream
import tasks.CompletionSource
import tasks.TaskSource
import util.ValueConsumer
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.StreamConfigurationMapBuilder

@RunWith(RobolectricTestRunner::class)
class AdapterHolderTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Provider authority passed to getUriForFile; it becomes the host of the expected content URI.
     */
    private val auth = "com.velsalix.caregiver_app_flutter.fileprovider"

    @Test fun factoryOfKind4IsAssignedOnceAndMakesTheEventStore() {
        // A kind 4 holder starts with no payload, so get must fail until assignPayloadOnce gives
        // it a kind 1 holder wrapping an InstanceProvider of the application.
        val h = AdapterHolder(4, false)
        assertThrows(IllegalStateException::class.java) { h.get() }
        AdapterHolder.assignPayloadOnce(h, AdapterHolder(1, InstanceProvider { app }))
        // The assigned factory yields an EventSchemaManager; inserting one row into its events
        // table and counting 1 shows the schema exists.
        val db = (h.get() as EventSchemaManager).writableDatabase
        db.insert("events", null, ContentValues().apply { put("backend_name", "b"); put("timestamp_ms", 1L) })
        assertEquals(1L, DatabaseUtils.queryNumEntries(db, "events"))
        // A second assignment fails even when the holder itself is the argument, because the
        // payload is set only once.
        assertThrows(IllegalStateException::class.java) { AdapterHolder.assignPayloadOnce(h, h) }
    }

    @Test fun locationRequestGoesOverTheBinderAndCompletesTheTask() {
        val service = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                data.enforceInterface(LocationServiceProxy.DESCRIPTOR)
                assertEquals(63, code)
                // A leading 1 marks a present query, as AIDL writes before a non-null parcelable;
                // LocationQuery(100, true) arrives as 1, 100, 1, the boolean as int 1, and is
                // joined into "100/1".
                val query = if (data.readInt() == 1) "${data.readInt()}/${data.readInt()}" else null
                val callback = data.readStrongBinder()
                assertNull(data.readString())
                // Status 0 and the query string sent through CompletionBinder.RESULT are what
                // complete the client's task; the reply parcel then reports no exception.
                callback.transact(CompletionBinder.RESULT, Parcel.obtain().apply { writeInt(0); writeString(query) }, null, 0)
                reply!!.writeNoException()
                return true
            }
        }
        val source = CompletionSource()
        // Kind 1 with a LocationQuery payload sends the query over the binder and completes the
        // source's task with the callback's string.
        AdapterHolder(1, LocationQuery(100, true)).accept(LocationApiClient(service), source)
        assertEquals("100/1", source.task.result)
    }

    @Test fun asyncMapperGivesADoneFuture() {
        // Kind 1 with a ValueMapper applies the mapper at once, so the returned future is already
        // done and 3 maps to 6.
        val f = AdapterHolder(1, ValueMapper { (it as Int) * 2 }).apply(3)
        assertTrue(f.isDone)
        assertEquals(6, f.get())
    }

    @Test fun latchOpensWhenTheTaskFails() {
        // Kind 28 keeps a CountDownLatch as payload and serves as success, failure and cancel
        // listener, so any outcome opens it.
        val h = AdapterHolder(28)
        val s = TaskSource()
        s.task.addOnSuccessListener(h).addOnFailureListener(h).addOnCanceledListener(h)
        s.setException(Exception())
        // A count of 0 straight after setException shows the failure listener had run by the time
        // setException returned.
        assertEquals(0L, (h.payload as CountDownLatch).count)
    }

    @Test fun optionsAreCopiedAndBuiltIntoASnapshot() {
        val a = ConfigOption("a")
        val b = ConfigOption("b")
        // a is REQUIRED with 1 and b OPTIONAL with "x"; both priorities must survive the copy.
        val cfg = MutableOptions.create().apply { insertOption(a, REQUIRED, 1); insertOption(b, OPTIONAL, "x") }
        val h = AdapterHolder(20)
        // Copies cfg's options into the MutableOptions payload of the kind 20 holder.
        h.addAllOptions(AdapterHolder(cfg).getConfig())
        // buildConfig takes a snapshot, so the later insert into the payload must not reach built:
        // a stays REQUIRED with value 1.
        val built = h.buildConfig().config
        (h.payload as MutableOptions).insertOption(a, OPTIONAL, 2)
        assertEquals(setOf(a, b), built.listOptions())
        assertEquals(REQUIRED, built.getOptionPriority(a))
        // A fresh ConfigOption("a") finds the value, so options are looked up by equality rather
        // than identity.
        assertEquals(1, built.retrieveOption(ConfigOption("a")))
    }

    @Test fun observerPassesDataOnAndLogsErrors() {
        val got = mutableListOf<Any?>()
        // Kind 1 with a ValueConsumer adapts an observer: data goes to the consumer, errors only
        // to the log.
        val h = AdapterHolder(1, ValueConsumer { got += it })
        h.onNewData(5)
        h.onError(RuntimeException())
        assertEquals(listOf(5), got)
        // Exactly one ERROR entry under the adapter's tag, with got holding only 5, shows the
        // error was logged and not forwarded.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("ObserverToConsumerAdapter").single().type)
    }

    @Test fun streamConfigurationMapAnswersAndNoMapGivesNothing() {
        val size = Size(640, 480)
        // Kind 1 with a StreamConfigurationMap answers format and size queries from that map.
        val h = AdapterHolder(1, StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.YUV_420_888, size).build())
        assertTrue(ImageFormat.YUV_420_888 in h.getOutputFormats()!!)
        assertArrayEquals(arrayOf(size), h.getOutputSizes(ImageFormat.YUV_420_888))
        // A null payload gives null formats and sizes and a minimum frame duration of 0 instead of
        // throwing.
        val none = AdapterHolder(1, null as Any?)
        assertNull(none.getOutputFormats())
        assertNull(none.getOutputSizes(ImageFormat.YUV_420_888))
        assertEquals(0L, none.getOutputMinFrameDuration(ImageFormat.YUV_420_888, size))
    }

    @Test fun uriForFileUsesTheLongestRootAndRefusesOutsiders() {
        val a = Robolectric.buildActivity(Activity::class.java).create().get()
        // The cache root is made to lie inside the files root, so a cache file matches both.
        val inner = File(a.filesDir, "c").apply { mkdirs() }
        val cache = a.cacheDir.apply { deleteRecursively() }
        Files.createSymbolicLink(cache.toPath(), inner.toPath())
        val h = AdapterHolder(1, a)
        // The file resolves to filesDir/c/a b/c.jpg; both the files and cache roots contain it,
        // the longer cache root wins, and the space is encoded as %20.
        assertEquals("content://$auth/cache/a%20b/c.jpg", h.getUriForFile(File(a.cacheDir, "a b/c.jpg"), auth).toString())
        // A file under no configured root is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { h.getUriForFile(File("/elsewhere/x"), auth) }
    }

    @Test fun markCreatedSwapsAlwaysAndFailsAfterCreating() {
        val h = AdapterHolder(CreationToken())
        // The first markCreated stores CREATED in the StateRef payload.
        h.markCreated()
        val ref = h.payload as StateRef
        assertEquals(CREATED, ref.value)
        ref.value = CREATING
        // With CREATING stored, markCreated still swaps in CREATED and then throws
        // NullPointerException; the value read afterwards shows the swap came before the failure.
        assertThrows(NullPointerException::class.java) { h.markCreated() }
        assertEquals(CREATED, ref.value)
    }

    @Test fun flowsEmitToTheCollectorOnlyFromItsContext() = runBlocking<Unit> {
        val got = mutableListOf<Any?>()
        val sink = object : ValueCollector { override suspend fun emit(value: Any?) { got += value } }
        // A lambda-built holder collects by calling the lambda with the sink; a kind 2 holder
        // delegates to the wrapped SourceStream, so got receives 1 then 2.
        AdapterHolder { c: ValueCollector -> c.emit(1) }.collect(sink)
        AdapterHolder(2, object : SourceStream { override suspend fun collect(collector: ValueCollector) = collector.emit(2) }).collect(sink)
        assertEquals(listOf<Any?>(1, 2), got)
        val elsewhere = AdapterHolder { c: ValueCollector -> withContext(Dispatchers.Default) { c.emit(3) } }
        // Emitting from Dispatchers.Default breaks Flow's rule that emissions happen in the
        // collector's own context, so collect fails with IllegalStateException.
        assertTrue(runCatching { elsewhere.collect(sink) }.exceptionOrNull() is IllegalStateException)
    }

    @Test fun engineMessengerRoutesToTheChannelHandler() {
        val m = Engine().executor.messenger
        // The handler echoes each message and runs on a task queue made by the same messenger.
        m.setMessageHandler("ch", { msg, reply -> reply.reply(msg) }, m.makeTaskQueue(QueueOptions()))
        val sent = ByteBuffer.wrap(byteArrayOf(7))
        var got: ByteBuffer? = null
        m.send("ch", sent) { got = it }
        // The reply is the very buffer sent, and it arrives before send returns.
        assertSame(sent, got)
        m.setMessageHandler("ch", null)
        // With the handler removed the reply callback still runs, with null, overwriting the
        // earlier buffer.
        m.send("ch", sent) { got = it }
        assertNull(got)
    }

    @Test fun renderTargetAttachesAndDetaches() {
        val b = RenderBinding()
        val r = FlutterRenderer()
        val h = AdapterHolder(1, b)
        // Kind 1 with a RenderBinding stores the renderer on attach and clears it on detach.
        h.attachToRenderer(r)
        assertSame(r, b.renderer)
        h.detachFromRenderer()
        assertNull(b.renderer)
    }

    @Test fun combinedFutureCompletesThroughItsOnlyCompleter() {
        val a = ChainedFuture()
        val b = ChainedFuture()
        val out = ChainedFuture()
        val h = AdapterHolder(1, CombinedFuture(a, b))
        h.attachCompleter(ResultCompleter(out))
        // Only one completer may be attached; the second attach fails before any input is set.
        assertThrows(IllegalStateException::class.java) { h.attachCompleter(ResultCompleter(ChainedFuture())) }
        a.set(1)
        b.set(2)
        // out completes once both inputs are set, holding their values as a list in input order.
        assertEquals(listOf(1, 2), out.get())
        val early = ChainedFuture()
        // When both inputs are already done, attaching the completer completes it at once.
        AdapterHolder(1, CombinedFuture(ImmediateFutures.of(1), ImmediateFutures.of(2))).attachCompleter(ResultCompleter(early))
        assertEquals(listOf(1, 2), early.get())
    }

    @Test fun unavailableLocationReportsDisabledServicesOnly() {
        val errors = mutableListOf<LocationErrorCode>()
        // The error callback records every error code the session reports.
        val s = LocationSession(app).apply { callbacks.errorCallback = LocationSession.ErrorCallback { errors += it } }
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setLocationEnabled(true)
        // zzb with location enabled reports nothing, and zza reports nothing even with location
        // disabled.
        AdapterHolder(1, LocationAvailability.zzb).notifyListener(s)
        lm.setLocationEnabled(false)
        AdapterHolder(1, LocationAvailability.zza).notifyListener(s)
        assertEquals(listOf<LocationErrorCode>(), errors)
        // Only zzb while location is disabled reports locationServicesDisabled, and only once.
        AdapterHolder(1, LocationAvailability.zzb).notifyListener(s)
        assertEquals(listOf(LocationErrorCode.locationServicesDisabled), errors)
    }

    @Test fun textFlagAndQuirkPayloads() {
        // Kind 0 formats its payload as a result string; kind 1 keeps Object's default toString.
        assertEquals("[Result: <Value: 5>]", AdapterHolder(0, 5).toString())
        assertTrue(AdapterHolder(1, 5).toString().startsWith("app.camera.AdapterHolder@"))
        // The boolean constructor wraps its value in an AtomicBoolean; kind 5 keeps no payload.
        assertTrue((AdapterHolder(true).payload as AtomicBoolean).get())
        assertNull(AdapterHolder(5).payload)
        ShadowBuild.setManufacturer("samsung")
        // With the build manufacturer set as above, kind 16 builds an ExtraCroppingQuirk.
        assertTrue(AdapterHolder(16).payload is ExtraCroppingQuirk)
        val ctx = CameraQuirkContext()
        // The three-argument constructor keeps the quirk context itself as payload.
        assertSame(ctx, AdapterHolder(ctx, StateList(), CameraService()).payload)
    }

    @Test fun collectStateWaitsUntilTheHeldLockIsReleased() = runBlocking<Unit> {
        val fc = FlowCollector()
        // The first collectState holds the lock until its result is closed.
        val first = fc.collectState()
        val second = async { fc.collectState() }
        // yield lets the second collector run, so its not completing shows it waits on the lock
        // rather than being unstarted.
        yield()
        assertFalse(second.isCompleted)
        first.close()
        // Closing the first releases the lock; the second then completes and is closed too.
        second.await().close()
    }

    @Test fun noOpCloseableAndFunctionTypes() {
        NoOpCloseable.INSTANCE.close()
        // Closing twice must not throw.
        NoOpCloseable.INSTANCE.close()
        val f: FunctionType = functional.Function { it }
        // A functional.Function lambda passes as a FunctionType, and identity maps 3 to 3.
        assertEquals(3, (f as functional.Function).apply(3))
    }
}

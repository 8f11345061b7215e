/*
 * Suspends the caller until the pending capture completes, then resumes with its Boolean result.
 * runCatching turns a failing get or a non-Boolean result into a resume with that exception.
 */
package callbacks

import app.installation.MultiHandler
import kotlinx.coroutines.suspendCancellableCoroutine
import pipeline.PendingCapture

/** The block run for a capture request: it suspends until the capture ends, then gives its outcome. */
class SuspendBlock(handler: MultiHandler, private val capture: PendingCapture, unused: Any?, kind: Int) {
    suspend fun invoke(): Boolean = suspendCancellableCoroutine { cont ->
        capture.addListener({ it.run() }) { cont.resumeWith(runCatching { capture.get() as Boolean }) }
    }
}

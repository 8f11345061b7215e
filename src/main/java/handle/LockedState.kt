/*
 * Lets a held StateLock be released with try-with-resources or use.
 */
package handle

import java.io.Closeable
import sync.StateLock

/** A handle on a held lock; close() releases it. */
class LockedState(private val lock: StateLock) : Closeable {
    override fun close() = lock.unlock()
}

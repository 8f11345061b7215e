/*
 * Wraps a kotlinx Mutex; calling unlock while the lock is free throws.
 */
package sync

import kotlinx.coroutines.sync.Mutex

/** A coroutine lock: lock() suspends until it is free. */
class StateLock {
    private val mutex = Mutex()

    suspend fun lock() = mutex.lock()

    fun unlock() = mutex.unlock()
}

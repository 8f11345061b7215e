package app.state

import handle.LockedState
import sync.StateLock

class FlowCollector {
    val stateFlow = StateLock()

    // Waits for the lock, then hands out a handle bound to it.
    suspend fun collectState(): LockedState {
        // Not unlocked here, so the lock stays held after return.
        stateFlow.lock()
        return LockedState(stateFlow)
    }
}

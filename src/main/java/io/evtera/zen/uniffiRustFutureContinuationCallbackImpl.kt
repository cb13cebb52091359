package io.evtera.zen

import kotlin.coroutines.resume

/**
 * Resumes the coroutine that polled a native future, with the poll result.
 */
internal object uniffiRustFutureContinuationCallbackImpl: UniffiRustFutureContinuationCallback {
    override fun callback(data: Long, pollResult: Byte) {
        uniffiContinuationHandleMap.remove(data).resume(pollResult)
    }
}

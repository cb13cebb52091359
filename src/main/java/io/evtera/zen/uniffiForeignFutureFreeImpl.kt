package io.evtera.zen

/**
 * Releases the job of a callback method once the native library is done with it, cancelling it
 * when it has not finished.
 */
internal object uniffiForeignFutureFreeImpl: UniffiForeignFutureFree {
    override fun callback(handle: Long) {
        val job = uniffiForeignFutureHandleMap.remove(handle)
        if (!job.isCompleted) {
            job.cancel()
        }
    }
}

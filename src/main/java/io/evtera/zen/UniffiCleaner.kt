package io.evtera.zen

/**
 * The cleaner that frees an object's native side once the object is unreachable, or at once when
 * its Cleanable is cleaned.
 * @suppress
 */
interface UniffiCleaner {
    interface Cleanable {
        fun clean()
    }

    fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable

    companion object
}

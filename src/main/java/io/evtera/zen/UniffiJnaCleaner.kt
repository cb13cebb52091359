package io.evtera.zen

import com.sun.jna.internal.Cleaner

/**
 * The UniffiCleaner on JNA's own cleaner, for runtimes without java.lang.ref.Cleaner.
 */
internal class UniffiJnaCleaner : UniffiCleaner {
    private val cleaner = Cleaner.getCleaner()

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable {
        val cleanable = cleaner.register(value, cleanUpTask)
        return object : UniffiCleaner.Cleanable {
            override fun clean() = cleanable.clean()
        }
    }
}

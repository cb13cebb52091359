package io.evtera.zen

/**
 * Expands the `java.lang.ref.Cleaner` type in terms of the UniffiCleaner wrapper.
 */
internal class JavaLangRefCleaner() : UniffiCleaner {
    /**
     * Each Cleaner.create call starts its own cleaning thread.
     */
    val cleaner = java.lang.ref.Cleaner.create()

    /**
     * The task must not refer to value, or value never becomes unreachable.
     */
    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable = JavaLangRefCleanable(cleaner.register(value, cleanUpTask))
}

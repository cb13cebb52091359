package io.evtera.zen

/**
 * Expands the `java.lang.ref.Cleaner.Cleanable` type in terms of the UniffiCleaner wrapper.
 */
internal class JavaLangRefCleanable(val cleanable: java.lang.ref.Cleaner.Cleanable) : UniffiCleaner.Cleanable {
    /**
     * Per Cleaner.Cleanable, the task runs at most once, whether triggered here or by the cleaner.
     */
    override fun clean() = cleanable.clean()
}

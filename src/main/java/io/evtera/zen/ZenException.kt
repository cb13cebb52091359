/*
 * Represents each error the native library reports as one subclass of a sealed class, so callers
 * can match on the exact kind with when or assertFailsWith. Variants without fields report an
 * empty message; the others build their message from their fields as name=value pairs, so
 * LoaderKeyNotFound("a").message is "key=a". ErrorHandler turns the error buffer of a failed
 * native call into the matching subclass, and the ZenEngine methods pass it to their native calls.
 */
package io.evtera.zen

/**
 * An error of the engine, as the native library reports it.
 */
sealed class ZenException: kotlin.Exception() {
    class Zero() : ZenException() {
        override val message
            get() = ""
    }

    class InvalidArgument() : ZenException() {
        override val message
            get() = ""
    }

    class StringNullException() : ZenException() {
        override val message
            get() = ""
    }

    class StringUtf8Exception() : ZenException() {
        override val message
            get() = ""
    }

    class JsonSerializationFailed() : ZenException() {
        override val message
            get() = ""
    }

    class JsonDeserializationFailed() : ZenException() {
        override val message
            get() = ""
    }

    class ExecutionTaskSpawnException() : ZenException() {
        override val message
            get() = ""
    }

    class IsolateException(
        val `v1`: kotlin.String
        ) : ZenException() {
        override val message
            get() = "v1=${ `v1` }"
    }

    class EvaluationException(
        val `v1`: kotlin.String
        ) : ZenException() {
        override val message
            get() = "v1=${ `v1` }"
    }

    class ValidationException(
        val `v1`: kotlin.String
        ) : ZenException() {
        override val message
            get() = "v1=${ `v1` }"
    }

    /**
     * The tests expect this when the loader returns null for the key, or when the engine has no
     * loader; key is the requested key.
     */
    class LoaderKeyNotFound(
        val `key`: kotlin.String
        ) : ZenException() {
        override val message
            get() = "key=${ `key` }"
    }

    /**
     * The tests expect this when a loader throws anything other than a ZenException; details then
     * contains the thrown message.
     */
    class LoaderInternalException(
        val `key`: kotlin.String,
        val `details`: kotlin.String
        ) : ZenException() {
        override val message
            get() = "key=${ `key` }, details=${ `details` }"
    }

    class TemplateEngineException(
        val `template`: kotlin.String,
        val `details`: kotlin.String
        ) : ZenException() {
        override val message
            get() = "template=${ `template` }, details=${ `details` }"
    }

    internal companion object ErrorHandler : UniffiRustCallStatusErrorHandler<ZenException> {
        override fun lift(error_buf: RustBuffer.ByValue): ZenException = FfiConverterTypeZenError.lift(error_buf)
    }
}

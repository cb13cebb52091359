package io.evtera.zen

import java.nio.ByteBuffer

/**
 * Converts ZenException to and from a buffer: a 4-byte variant tag from 1 to 13, then that
 * variant's string fields in a fixed order. read, allocationSize and write must agree on every tag
 * and every field order, or the two sides misread each other.
 */
public object FfiConverterTypeZenError : FfiConverterRustBuffer<ZenException> {
    override fun read(buf: ByteBuffer): ZenException {
        
            // The tag comes first and any string fields follow straight after it. An unknown tag
            // throws, and the buffer is left just past the tag.
            return when(buf.getInt()) {
                1 ->
                    ZenException.Zero()
                2 ->
                    ZenException.InvalidArgument()
                3 ->
                    ZenException.StringNullException()
                4 ->
                    ZenException.StringUtf8Exception()
                5 ->
                    ZenException.JsonSerializationFailed()
                6 ->
                    ZenException.JsonDeserializationFailed()
                7 ->
                    ZenException.ExecutionTaskSpawnException()
                8 ->
                    ZenException.IsolateException(
                        FfiConverterString.read(buf)
                        )
                9 ->
                    ZenException.EvaluationException(
                        FfiConverterString.read(buf)
                        )
                10 ->
                    ZenException.ValidationException(
                        FfiConverterString.read(buf)
                        )
                11 ->
                    ZenException.LoaderKeyNotFound(
                        FfiConverterString.read(buf)
                        )
                // Arguments are evaluated left to right, so the first string read fills the first
                // parameter. write emits key, then details.
                12 ->
                    ZenException.LoaderInternalException(
                        FfiConverterString.read(buf),
                        FfiConverterString.read(buf)
                        )
                // Same rule as above: the first string read fills the first parameter, matching
                // write's template-then-details order.
                13 ->
                    ZenException.TemplateEngineException(
                        FfiConverterString.read(buf),
                        FfiConverterString.read(buf)
                        )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
        
    }

    /**
     * The result is 4 bytes for the tag plus each string field's own size. For example, Zero is 4,
     * and LoaderInternalException is 4 plus the sizes of key and details. This must equal what
     * write emits, or the buffer is sized wrong.
     */
    override fun allocationSize(value: ZenException)= when(value) {
        is ZenException.Zero -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        is ZenException.InvalidArgument -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        is ZenException.StringNullException -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        is ZenException.StringUtf8Exception -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        is ZenException.JsonSerializationFailed -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        is ZenException.JsonDeserializationFailed -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        is ZenException.ExecutionTaskSpawnException -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
        )
        is ZenException.IsolateException -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.v1)
        )
        is ZenException.EvaluationException -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.v1)
        )
        is ZenException.ValidationException -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.v1)
        )
        is ZenException.LoaderKeyNotFound -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.key)
        )
        is ZenException.LoaderInternalException -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.key)
            + FfiConverterString.allocationSize(value.details)
        )
        is ZenException.TemplateEngineException -> (
            // Add the size for the Int that specifies the variant plus the size needed for all fields
            4UL
            + FfiConverterString.allocationSize(value.template)
            + FfiConverterString.allocationSize(value.details)
        )
    }

    /**
     * The tag numbers here must mirror read exactly. Each string goes in the same order read takes
     * it back out.
     */
    override fun write(value: ZenException, buf: ByteBuffer) {
        when(value) {
            is ZenException.Zero -> {
                buf.putInt(1)
                Unit
            }
            is ZenException.InvalidArgument -> {
                buf.putInt(2)
                Unit
            }
            is ZenException.StringNullException -> {
                buf.putInt(3)
                Unit
            }
            is ZenException.StringUtf8Exception -> {
                buf.putInt(4)
                Unit
            }
            is ZenException.JsonSerializationFailed -> {
                buf.putInt(5)
                Unit
            }
            is ZenException.JsonDeserializationFailed -> {
                buf.putInt(6)
                Unit
            }
            is ZenException.ExecutionTaskSpawnException -> {
                buf.putInt(7)
                Unit
            }
            is ZenException.IsolateException -> {
                buf.putInt(8)
                FfiConverterString.write(value.v1, buf)
                Unit
            }
            is ZenException.EvaluationException -> {
                buf.putInt(9)
                FfiConverterString.write(value.v1, buf)
                Unit
            }
            is ZenException.ValidationException -> {
                buf.putInt(10)
                FfiConverterString.write(value.v1, buf)
                Unit
            }
            is ZenException.LoaderKeyNotFound -> {
                buf.putInt(11)
                FfiConverterString.write(value.key, buf)
                Unit
            }
            is ZenException.LoaderInternalException -> {
                buf.putInt(12)
                FfiConverterString.write(value.key, buf)
                FfiConverterString.write(value.details, buf)
                Unit
            }
            is ZenException.TemplateEngineException -> {
                buf.putInt(13)
                FfiConverterString.write(value.template, buf)
                FfiConverterString.write(value.details, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }


}

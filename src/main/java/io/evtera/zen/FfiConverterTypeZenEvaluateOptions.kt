/*
 * Serializes ZenEvaluateOptions to and from a byte buffer as two optional fields in a fixed order,
 * maxDepth then trace, so read, allocationSize and write must all keep that same order.
 */
package io.evtera.zen

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeZenEvaluateOptions: FfiConverterRustBuffer<ZenEvaluateOptions> {
    override fun read(buf: ByteBuffer): ZenEvaluateOptions {
        return ZenEvaluateOptions(
            FfiConverterOptionalUByte.read(buf),
            FfiConverterOptionalBoolean.read(buf),
        )
    }

    override fun allocationSize(value: ZenEvaluateOptions): ULong = (
            FfiConverterOptionalUByte.allocationSize(value.`maxDepth`) +
            FfiConverterOptionalBoolean.allocationSize(value.`trace`)
    )

    override fun write(value: ZenEvaluateOptions, buf: ByteBuffer) {
        // Field order here must match read, which passes the decoded values to the constructor by
        // position.
        FfiConverterOptionalUByte.write(value.`maxDepth`, buf)
        FfiConverterOptionalBoolean.write(value.`trace`, buf)
    }
}

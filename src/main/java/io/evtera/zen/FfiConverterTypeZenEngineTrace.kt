/*
 * Serializes one ZenEngineTrace field after field: id and name strings, input and output as
 * length-prefixed bytes, an optional performance string, optional traceData bytes and, last, order
 * as a UInt. All three methods list the fields in the same sequence. Any change must be made to
 * all three, or read will misplace every later field.
 */
package io.evtera.zen

import java.nio.ByteBuffer

/**
 * Fields in order: id, name, input, output, performance, traceData, order.
 * @suppress
 */
public object FfiConverterTypeZenEngineTrace: FfiConverterRustBuffer<ZenEngineTrace> {
    override fun read(buf: ByteBuffer): ZenEngineTrace {
        return ZenEngineTrace(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterTypeJsonBuffer.read(buf),
            FfiConverterTypeJsonBuffer.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalTypeJsonBuffer.read(buf),
            FfiConverterUInt.read(buf),
        )
    }

    /**
     * Strings count as 4 + 3 per char here. An id "n1" and a name "Tax" alone reserve 10 + 13 = 23
     * bytes against 13 written.
     */
    override fun allocationSize(value: ZenEngineTrace) = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`name`) +
            FfiConverterTypeJsonBuffer.allocationSize(value.`input`) +
            FfiConverterTypeJsonBuffer.allocationSize(value.`output`) +
            FfiConverterOptionalString.allocationSize(value.`performance`) +
            FfiConverterOptionalTypeJsonBuffer.allocationSize(value.`traceData`) +
            FfiConverterUInt.allocationSize(value.`order`)
    )

    override fun write(value: ZenEngineTrace, buf: ByteBuffer) {
        FfiConverterString.write(value.`id`, buf)
        FfiConverterString.write(value.`name`, buf)
        FfiConverterTypeJsonBuffer.write(value.`input`, buf)
        FfiConverterTypeJsonBuffer.write(value.`output`, buf)
        FfiConverterOptionalString.write(value.`performance`, buf)
        FfiConverterOptionalTypeJsonBuffer.write(value.`traceData`, buf)
        FfiConverterUInt.write(value.`order`, buf)
    }
}

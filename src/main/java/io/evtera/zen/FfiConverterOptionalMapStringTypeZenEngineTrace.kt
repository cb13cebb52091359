/*
 * Adds a presence tag to the trace-map encoding. Null is the single byte 0; a map is the byte 1
 * followed by the map itself. read treats any nonzero tag as present.
 */
package io.evtera.zen

import java.nio.ByteBuffer

/**
 * An absent value is the byte 0; a present one is the byte 1, then the value.
 * @suppress
 */
public object FfiConverterOptionalMapStringTypeZenEngineTrace: FfiConverterRustBuffer<Map<kotlin.String, ZenEngineTrace>?> {
    override fun read(buf: ByteBuffer): Map<kotlin.String, ZenEngineTrace>? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterMapStringTypeZenEngineTrace.read(buf)
    }

    override fun allocationSize(value: Map<kotlin.String, ZenEngineTrace>?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // An empty map takes 1 + 4 = 5 bytes: the tag plus an i32 count of zero.
            return 1UL + FfiConverterMapStringTypeZenEngineTrace.allocationSize(value)
        }
    }

    override fun write(value: Map<kotlin.String, ZenEngineTrace>?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterMapStringTypeZenEngineTrace.write(value, buf)
        }
    }
}

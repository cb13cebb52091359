package io.evtera.zen

import java.nio.ByteBuffer

/**
 * An absent value is the byte 0; a present one is the byte 1, then the value.
 * @suppress
 */
public object FfiConverterOptionalTypeJsonBuffer: FfiConverterRustBuffer<JsonBuffer?> {
    override fun read(buf: ByteBuffer): JsonBuffer? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeJsonBuffer.read(buf)
    }

    override fun allocationSize(value: JsonBuffer?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeJsonBuffer.allocationSize(value)
        }
    }

    override fun write(value: JsonBuffer?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeJsonBuffer.write(value, buf)
        }
    }
}

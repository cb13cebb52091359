/*
 * Encodes an optional decision-loader callback. Absence is one 0 byte. Presence is a 1 byte and
 * then the 8-byte handle produced when the callback is inserted into its handle map.
 */
package io.evtera.zen

import java.nio.ByteBuffer

/**
 * An absent value is the byte 0; a present one is the byte 1, then the value.
 * @suppress
 */
public object FfiConverterOptionalTypeZenDecisionLoaderCallback: FfiConverterRustBuffer<ZenDecisionLoaderCallback?> {
    override fun read(buf: ByteBuffer): ZenDecisionLoaderCallback? {
        if (buf.get().toInt() == 0) {
            return null
        }
        // Reading resolves the handle through that map and throws InternalException for an unknown
        // handle.
        return FfiConverterTypeZenDecisionLoaderCallback.read(buf)
    }

    override fun allocationSize(value: ZenDecisionLoaderCallback?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeZenDecisionLoaderCallback.allocationSize(value)
        }
    }

    override fun write(value: ZenDecisionLoaderCallback?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeZenDecisionLoaderCallback.write(value, buf)
        }
    }
}

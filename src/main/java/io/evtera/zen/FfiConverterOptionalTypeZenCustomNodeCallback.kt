/*
 * Passes an optional custom-node callback as a tag byte plus a handle. Null is the single byte 0;
 * a callback is 1 followed by its 8-byte handle, so a present value takes 9 bytes.
 */
package io.evtera.zen

import java.nio.ByteBuffer

/**
 * An absent value is the byte 0; a present one is the byte 1, then the value.
 * @suppress
 */
public object FfiConverterOptionalTypeZenCustomNodeCallback: FfiConverterRustBuffer<ZenCustomNodeCallback?> {
    override fun read(buf: ByteBuffer): ZenCustomNodeCallback? {
        if (buf.get().toInt() == 0) {
            return null
        }
        // The handle must already be in the callback handle map, or the lookup throws
        // InternalException.
        return FfiConverterTypeZenCustomNodeCallback.read(buf)
    }

    override fun allocationSize(value: ZenCustomNodeCallback?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeZenCustomNodeCallback.allocationSize(value)
        }
    }

    override fun write(value: ZenCustomNodeCallback?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            // Writing inserts the callback into the handle map, so each write of the same object
            // creates a new handle.
            FfiConverterTypeZenCustomNodeCallback.write(value, buf)
        }
    }
}

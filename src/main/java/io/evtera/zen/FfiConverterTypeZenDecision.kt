/*
 * Passes a ZenDecision as a native pointer. lower hands over a fresh clone of the object's
 * pointer. lift wraps a received pointer in a new ZenDecision registered with the cleaner. Inside
 * buffers the pointer takes 8 bytes.
 */
package io.evtera.zen

import com.sun.jna.Pointer
import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeZenDecision: FfiConverter<ZenDecision, Pointer> {
    override fun lower(value: ZenDecision): Pointer {
        return value.uniffiClonePointer()
    }

    override fun lift(value: Pointer): ZenDecision {
        return ZenDecision(value)
    }

    override fun read(buf: ByteBuffer): ZenDecision {
        // Pointers are written as 8 bytes.
        return lift(Pointer(buf.getLong()))
    }

    override fun allocationSize(value: ZenDecision) = 8UL

    override fun write(value: ZenDecision, buf: ByteBuffer) {
        // Pointers are written as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}

/*
 * Lets a RustBuffer be passed to native code by reference, copying its three fields into and out
 * of a small native memory block.
 */
package io.evtera.zen;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.ByReference;

/**
 * @suppress
 */
public class RustBufferByReference extends ByReference {
    public RustBufferByReference() {
        // The block is 24 bytes: capacity sits at offset 0, len at 8 and the data pointer at 16,
        // so setValue and getValue must use these same offsets.
        super(24);
    }
    public void setValue(RustBuffer.ByValue value) {
        Pointer pointer = this.getPointer();
        pointer.setLong(0L, value.capacity);
        pointer.setLong(8L, value.len);
        pointer.setPointer(16L, value.data);
    }

    public RustBuffer.ByValue getValue() {
        Pointer pointer = this.getPointer();
        RustBuffer.ByValue value = new RustBuffer.ByValue();
        value.writeField("capacity", pointer.getLong(0L));
        value.writeField("len", pointer.getLong(8L));
        value.writeField("data", pointer.getPointer(16L));

        return value;
    }
}

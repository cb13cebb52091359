/*
 * JNA structure for a native byte span: an Int length followed by a data pointer.
 */
package io.evtera.zen

import com.sun.jna.Pointer
import com.sun.jna.Structure

/**
 * @suppress
 */
@Structure.FieldOrder("len", "data")
open class ForeignBytes: Structure() {
    @JvmField var len: Int = 0
    @JvmField var data: Pointer? = null

    class ByValue: ForeignBytes(), Structure.ByValue
}

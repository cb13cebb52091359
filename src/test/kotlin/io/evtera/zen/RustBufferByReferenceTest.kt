/*
 * Checks that a RustBufferByReference gives back the same capacity, length and data pointer that
 * were stored in it.
 */
package io.evtera.zen

import kotlin.test.Test
import kotlin.test.assertEquals

class RustBufferByReferenceTest {
    @Test
    fun givesBackTheBufferItHolds() {
        val buffer = RustBuffer.alloc(3UL)
        val reference = RustBufferByReference()
        reference.setValue(buffer)
        val back = reference.getValue()
        assertEquals(listOf(buffer.capacity, buffer.len, buffer.data), listOf(back.capacity, back.len, back.data))
        // Both values describe one allocation, so it is freed only once.
        RustBuffer.free(back)
    }
}

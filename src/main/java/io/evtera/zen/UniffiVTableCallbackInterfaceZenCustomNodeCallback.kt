/*
 * Describes the vtable that the native side uses to call a Kotlin custom-node handler: one method
 * pointer and one free pointer, in the native layout order.
 */
package io.evtera.zen

import com.sun.jna.Structure

/**
 * The field order is the memory layout JNA uses, so handle must come before uniffiFree.
 */
@Structure.FieldOrder("handle", "uniffiFree")
internal open class UniffiVTableCallbackInterfaceZenCustomNodeCallback(
    @JvmField internal var handle: UniffiCallbackInterfaceZenCustomNodeCallbackMethod0? = null,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
) : Structure() {
    // Copies the callback pointers from another vtable
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceZenCustomNodeCallback) {
        handle = other.handle
        uniffiFree = other.uniffiFree
    }

    /**
     * Subclass marked Structure.ByValue for places where JNA must pass the struct by value rather
     * than as a pointer.
     */
    class UniffiByValue(
        handle: UniffiCallbackInterfaceZenCustomNodeCallbackMethod0? = null,
        uniffiFree: UniffiCallbackInterfaceFree? = null,
    ): UniffiVTableCallbackInterfaceZenCustomNodeCallback(handle, uniffiFree), Structure.ByValue
}

/*
 * Describes the vtable that the native side uses to call a Kotlin decision loader: one load
 * pointer and one free pointer, in the native layout order.
 */
package io.evtera.zen

import com.sun.jna.Structure

/**
 * The field order is the memory layout JNA uses, so load must come before uniffiFree.
 */
@Structure.FieldOrder("load", "uniffiFree")
internal open class UniffiVTableCallbackInterfaceZenDecisionLoaderCallback(
    @JvmField internal var load: UniffiCallbackInterfaceZenDecisionLoaderCallbackMethod0? = null,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
) : Structure() {
    // Copies the callback pointers from another vtable
    internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceZenDecisionLoaderCallback) {
        load = other.load
        uniffiFree = other.uniffiFree
    }

    /**
     * Subclass marked Structure.ByValue for places where JNA must pass the struct by value rather
     * than as a pointer.
     */
    class UniffiByValue(
        load: UniffiCallbackInterfaceZenDecisionLoaderCallbackMethod0? = null,
        uniffiFree: UniffiCallbackInterfaceFree? = null,
    ): UniffiVTableCallbackInterfaceZenDecisionLoaderCallback(load, uniffiFree), Structure.ByValue
}

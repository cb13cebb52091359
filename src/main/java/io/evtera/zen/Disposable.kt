package io.evtera.zen

/**
 * An object that holds native resources, released by destroy.
 */
interface Disposable {
    fun destroy()
}

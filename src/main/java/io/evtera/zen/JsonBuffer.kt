package io.evtera.zen

/**
 * JSON text as UTF-8 bytes.
 */
public typealias JsonBuffer = kotlin.ByteArray

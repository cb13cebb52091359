package io.evtera.zen

/**
 * @suppress
 */
public typealias FfiConverterTypeJsonBuffer = FfiConverterByteArray

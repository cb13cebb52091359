package io.evtera.zen

/** 
 * Exception used to panic in cases where the uniffi generated code gets in an
 * invalid state. Just propagates the given message outward.
 * @suppress
 */
public class InternalException(message: String) : Exception(message)

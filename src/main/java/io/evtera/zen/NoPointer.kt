package io.evtera.zen

/**
 * @suppress
 */
public object NoPointer

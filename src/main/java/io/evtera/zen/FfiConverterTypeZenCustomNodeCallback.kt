package io.evtera.zen

/**
 * @suppress
 */
public object FfiConverterTypeZenCustomNodeCallback: FfiConverterCallbackInterface<ZenCustomNodeCallback>()

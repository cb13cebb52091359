package io.evtera.zen

/**
 * @suppress
 */
public object FfiConverterTypeZenDecisionLoaderCallback: FfiConverterCallbackInterface<ZenDecisionLoaderCallback>()

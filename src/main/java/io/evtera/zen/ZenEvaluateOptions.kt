/*
 * Optional evaluation settings: the maximum decision depth and whether to collect a trace.
 */
package io.evtera.zen

data class ZenEvaluateOptions (
    var `maxDepth`: kotlin.UByte?, 
    var `trace`: kotlin.Boolean?
) {
    companion object
}

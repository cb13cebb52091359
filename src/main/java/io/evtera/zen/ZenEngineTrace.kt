/*
 * Records one node's id, name, input, output, timing, trace data and position within an
 * evaluation's trace.
 */
package io.evtera.zen

data class ZenEngineTrace (
    var `id`: kotlin.String, 
    var `name`: kotlin.String, 
    var `input`: JsonBuffer, 
    var `output`: JsonBuffer, 
    var `performance`: kotlin.String?, 
    var `traceData`: JsonBuffer?, 
    var `order`: kotlin.UInt
) {
    companion object
}

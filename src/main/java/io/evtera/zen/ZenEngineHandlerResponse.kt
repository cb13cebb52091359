/*
 * Holds a custom-node callback's output and its optional trace data.
 */
package io.evtera.zen

data class ZenEngineHandlerResponse (
    var `output`: JsonBuffer, 
    var `traceData`: JsonBuffer?
) {
    companion object
}

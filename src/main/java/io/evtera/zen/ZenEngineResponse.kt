/*
 * Holds an evaluation's result, its timing text and optional per-node traces.
 */
package io.evtera.zen

data class ZenEngineResponse (
    var `performance`: kotlin.String, 
    var `result`: JsonBuffer, 
    var `trace`: Map<kotlin.String, ZenEngineTrace>?
) {
    companion object
}

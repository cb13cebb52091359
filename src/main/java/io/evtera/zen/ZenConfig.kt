/*
 * Configuration holding a single optional flag, nodesInContext, which may be null.
 */
package io.evtera.zen

data class ZenConfig (
    var nodesInContext: kotlin.Boolean?
) {
    companion object
}

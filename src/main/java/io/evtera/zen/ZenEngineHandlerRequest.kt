/*
 * Carries the input and the node that a custom-node callback receives.
 */
package io.evtera.zen

data class ZenEngineHandlerRequest (
    var `input`: JsonBuffer, 
    var `node`: DecisionNode
) {
    companion object
}

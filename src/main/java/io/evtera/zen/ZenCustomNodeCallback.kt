/*
 * Suspending handler that Kotlin code implements to answer custom-node requests.
 */
package io.evtera.zen

public interface ZenCustomNodeCallback {
    public suspend fun `handle`(`request`: ZenEngineHandlerRequest): ZenEngineHandlerResponse
    companion object
}

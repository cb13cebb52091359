package io.evtera.zen

public interface ZenDecisionLoaderCallback {
    /**
     * Returns the decision stored under key, or null when there is none.
     */
    @Throws(ZenException::class)
    public suspend fun `load`(`key`: kotlin.String): JsonBuffer?
    companion object
}

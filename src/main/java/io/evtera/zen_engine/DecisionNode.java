package io.evtera.zen_engine;

/**
 * Immutable value carrying a node's id, name and kind strings plus its configuration as a
 * JsonBuffer.
 */
public record DecisionNode(
    String id,
    String name,
    String kind,
    JsonBuffer config
) {}

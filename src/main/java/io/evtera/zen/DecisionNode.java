/*
 * Immutable node description holding an identifier, a name, a kind string and raw configuration
 * bytes.
 */
package io.evtera.zen;

public record DecisionNode(
    String id,
    String name,
    String kind,
    byte[] config
) {}

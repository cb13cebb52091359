/*
 * Unchecked exception that carries only a message string.
 */
package io.evtera.zen_engine;

/**
 * @suppress
 */
  public class InternalException extends RuntimeException {
    public InternalException(String message) {
      super(message);
    }
}

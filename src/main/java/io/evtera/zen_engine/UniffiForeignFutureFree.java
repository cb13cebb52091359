package io.evtera.zen_engine;

import com.sun.jna.Callback;

/**
 * JNA callback: single method taking the handle as a long.
 */
interface UniffiForeignFutureFree extends Callback {
  void callback(long handle);
}

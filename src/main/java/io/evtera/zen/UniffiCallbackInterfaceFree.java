/*
 * Native-callable hook that receives a handle to release.
 */
package io.evtera.zen;

import com.sun.jna.Callback;

interface UniffiCallbackInterfaceFree extends Callback {
  public void callback(long handle);
}

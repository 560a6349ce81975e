/*
 * Callback AppWebSocketClient uses to hand each socket message over on the main thread.
 */
package com.prinonex.driver.interfaces;

public interface SocketInterface {
    void socketresponse(String response);
}

/*
 * Callback that takes one raw socket response string to parse.
 */
package com.prinonex.driver.interfaces;

public interface SocketDataParser {
    void parseResponse(String response);
}

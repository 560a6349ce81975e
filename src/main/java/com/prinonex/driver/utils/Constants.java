package com.prinonex.driver.utils;

public class Constants {

    public static int PERMISSION_REQ_CODE_CALL = 101;

    /**
     * Set while FloatingOverMapIconService shows its back button.
     */
    public static boolean isFloatingIconServiceAlive = false;

    /**
     * The one server setting. The system properties prinonex.http and prinonex.ws name the
     * host:port that HTTP and socket addresses go to; the scheme, path and query are kept.
     * Unset, the address the code names stands.
     */
    public static String url(String url) {
        String host = System.getProperty(url.startsWith("ws") ? "prinonex.ws" : "prinonex.http");
        if (host == null || host.isEmpty()) {
            return url;
        }
        int start = url.indexOf("://") + 3;
        int end = url.indexOf('/', start);
        return url.substring(0, start) + host + (end < 0 ? "" : url.substring(end));
    }
}

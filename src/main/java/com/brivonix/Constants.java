/*
 * Reads the slots server's base URL afresh from a system property on every call.
 */
package com.brivonix;

public class Constants {
    /** The slots server's base URL: the system property slots.server, by default the stand-in server on this machine. */
    public static String getSlotsServer() {
        return System.getProperty("slots.server", "http://127.0.0.1:8090");
    }
}

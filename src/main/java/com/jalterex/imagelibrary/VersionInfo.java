/*
 * Reports the library version as a fixed string through a static method.
 */
package com.jalterex.imagelibrary;

public class VersionInfo {
    public static String getVersion() {
        return "1.3";
    }
}

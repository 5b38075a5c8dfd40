/*
 * Reports the library version as a fixed string.
 */
package com.jalterex.utilslibrary;

public class LibraryVersion {
    public static String getVersion() {
        return "1.1.1";
    }
}

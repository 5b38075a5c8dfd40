/*
 * Declares an empty package-private class with no members.
 */
package com.jalterex.imagelibrary;

class UnusedPlaceholder {
}

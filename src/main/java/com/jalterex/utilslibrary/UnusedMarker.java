/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalterex.utilslibrary;

public class UnusedMarker 
{
}

/*
 * An empty interface with no methods or constants to implement.
 */
package com.example.jinhaigang.util;

public interface Marker
{
}

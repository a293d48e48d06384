/*
 * Declares a class with no fields or methods of its own.
 */
package com.drarenor.app.common;

public class DWAdapterConfigUtils {
}

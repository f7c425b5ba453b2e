/*
 * Declares an empty class with no fields or methods.
 */
package com.telredex.app.util;

public class ToastHelper {
}

/*
 * Declares a public class with no fields or methods, so instances hold no state.
 */
package com.telredex.app.network;

public class GoogleTranslator {
}

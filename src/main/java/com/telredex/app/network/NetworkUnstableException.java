/*
 * A checked exception with no added state, which PTSSession throws when a request gets no usable
 * response.
 */
package com.telredex.app.network;

public class NetworkUnstableException extends Exception {
    private static final long serialVersionUID = 1L;
}

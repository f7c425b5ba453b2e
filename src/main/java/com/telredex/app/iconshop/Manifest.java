/*
 * Declares the app's C2D_MESSAGE permission name as a constant.
 */
package com.telredex.app.iconshop;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.telredex.app.globaliconstyle.permission.C2D_MESSAGE";
    }
}

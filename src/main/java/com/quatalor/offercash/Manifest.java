/*
 * Holds the app's C2D_MESSAGE permission name as a constant string.
 */
package com.quatalor.offercash;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.quatalor.offercash.permission.C2D_MESSAGE";
    }
}

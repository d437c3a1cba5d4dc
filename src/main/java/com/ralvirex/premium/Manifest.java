/*
 * Exposes one permission name as a string constant, nested under a permission holder class.
 */
package com.ralvirex.premium;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ralvirex.taxibooker.swiftcars.london.permission.C2D_MESSAGE";
    }
}

/*
 * Exposes the package's permission name as a string constant that code can reference.
 */
package com.d6.whitestoneschool;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.d6.whitestoneschool.permission.C2D_MESSAGE";
    }
}

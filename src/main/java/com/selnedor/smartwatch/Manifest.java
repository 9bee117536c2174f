/*
 * Holds two permission name strings as constants, one for read access and one for write access.
 */
package com.selnedor.smartwatch;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String READ_GMAIL="com.google.android.gm.permission.READ_GMAIL";
        public static final java.lang.String WRITE_GMAIL="com.google.android.gm.permission.WRITE_GMAIL";
    }
}

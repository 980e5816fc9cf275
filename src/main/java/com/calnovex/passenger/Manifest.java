/*
 * Holds the GCM cloud-to-device message permission name as a constant.
 */
package com.calnovex.passenger;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.calnovex.gcm.permission.C2D_MESSAGE";
    }
}

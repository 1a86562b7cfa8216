/*
 * Declares the app's custom permission name for JPush message delivery.
 */
package com.eldara.crm;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE="com.eldara.crm.permission.JPUSH_MESSAGE";
    }
}

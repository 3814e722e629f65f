/*
 * Holds one custom permission name as a string constant for code to reference.
 */
package com.melvenex.ischool;

public final class Manifest {
    public static final class permission {
        public static final String ischool="getui.permission.GetuiService.com.ixy100.ischool";
    }
}

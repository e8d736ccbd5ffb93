/*
 * Holds a public, mutable static value shared across the app.
 */
package com.alnetro.helpers;

public class PVMS_Constants {

    /**
     * How many images can be picked; shown in the gallery's limit toast.
     */
    public static int limit = 8;
}

package com.solnemex.mypicstatus.appicon;

import java.util.ArrayList;

/**
 * Shared state for the exit screen's app grid.
 */
public class Java_Grid_Utils {

    /**
     * Entries of the form "package_suffix": the package name before the first "_", the app's
     * display name after it.
     */
    public static ArrayList<String> packArr = new ArrayList<>();

    /**
     * Whether the last fetch of packArr returned any entries.
     */
    public static boolean packageisLoad2;
}

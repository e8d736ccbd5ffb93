/*
 * Plain data holder; both fields are public and set by the constructor.
 */
package com.alnetro.models;

/**
 * A gallery folder: its display name and the path of the image shown as its cover.
 */
public class PVMS_Album {

    public String name;
    public String cover;

    public PVMS_Album(String name, String cover) {
        this.name = name;
        this.cover = cover;
    }
}

/*
 * Plain data holder; all fields are public and mutable, so isSelected can be flipped in place on
 * an existing instance.
 */
package com.alnetro.models;

/**
 * One image of a gallery folder.
 */
public class PVMS_Image {

    public long id;
    public String name;
    public String path;
    public boolean isSelected;

    public PVMS_Image(long id, String name, String path, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.isSelected = isSelected;
    }
}

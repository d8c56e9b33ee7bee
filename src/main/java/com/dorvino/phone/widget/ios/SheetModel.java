package com.dorvino.phone.widget.ios;

/**
 * Each item provides an id, a display name and resId.
 */
public interface SheetModel {
    String getItemId();
    String getItemName();
    int getResId();
}

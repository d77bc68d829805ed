package com.pelsavio.directpass.model;

/**
 * One row of the list screens' sort popup: its label and whether it is the chosen order.
 */
public class PopupSortState {
    public String text;
    public boolean selected;
}

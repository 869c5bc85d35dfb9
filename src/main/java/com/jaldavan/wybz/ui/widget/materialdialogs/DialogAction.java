package com.jaldavan.wybz.ui.widget.materialdialogs;

/**
 * The button of a MaterialDialog that was tapped.
 */
public enum DialogAction {
    POSITIVE, NEGATIVE
}

/*
 * Callback that lets the list presenter tell its host screen to show the toolbar title.
 */
package com.zenmerex.libnews.module.specialcolumnlist;

public interface I_SpecialcolumnView {
    void initToolbarTitle();
}

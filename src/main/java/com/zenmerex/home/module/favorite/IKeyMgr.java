/*
 * Lets a list adapter ask whether a row is selected without knowing how the selection is stored.
 */
package com.zenmerex.home.module.favorite;

/**
 * Tells a list adapter whether a row's key is selected.
 */
public interface IKeyMgr {

    boolean hasKey(Object key);
}

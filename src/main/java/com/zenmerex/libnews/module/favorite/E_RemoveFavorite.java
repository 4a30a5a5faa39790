/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenmerex.libnews.module.favorite;

public class E_RemoveFavorite {

}

/*
 * Carries the id of the article whose favorite was removed, so subscribers can tell which entry
 * went.
 */
package com.zenmerex.favorite;

/**
 * Bus event: a favorite was removed from an article screen (NewsFavoriter.collect toggled it
 * off), so the favorites list reloads. It extends the news library's marker of the same name, so
 * subscribers of either class receive it.
 */
public class E_RemoveFavorite extends com.zenmerex.libnews.module.favorite.E_RemoveFavorite {

    /**
     * Fixed at construction; the no-arg constructor leaves it null.
     */
    private final String infoid;

    public E_RemoveFavorite() {
        this(null);
    }

    public E_RemoveFavorite(String infoid) {
        this.infoid = infoid;
    }

    /**
     * The id of the removed article, or null when unknown.
     */
    public String getInfoid() {
        return infoid;
    }
}

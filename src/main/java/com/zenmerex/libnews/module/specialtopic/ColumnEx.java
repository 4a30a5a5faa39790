/*
 * Holds one column's display data as a plain mutable bean with a no-argument constructor and a
 * getter and setter per field; nothing is computed or checked except the null handling of firstID.
 */
package com.zenmerex.libnews.module.specialtopic;

/**
 * One column of a special topic as the list needs it: its place among the columns (idx of
 * count), its title, and the id and list position of its first item. A column without items
 * keeps firstID "" and pos 0.
 */
public class ColumnEx {

    private Long id;
    private String title = "";
    private int idx;
    private int count;
    private String firstID = "";
    private int pos;

    public ColumnEx() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getFirstID() {
        return firstID;
    }

    public void setFirstID(String firstID) {
        // A null id is stored as "", so getFirstID never returns null and "no items" reads the
        // same however it was cleared; title has no such guard and keeps a null as given.
        this.firstID = firstID == null ? "" : firstID;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}

/*
 * Holds the push extras as two raw strings. The getters, not the fields, normalise the values for
 * callers.
 */
package com.zenmerex.home.jpush;

import java.io.Serializable;

/**
 * The extras of a push message, parsed by Gson from JPush's EXTRA_EXTRA (so the field names are
 * the JSON keys): t = the content model (e.g. "2" article), i = the content id. Passed on in an
 * Intent, hence Serializable.
 */
public class E_PushMsg implements Serializable {

    /**
     * A constant 1L, so serialized copies stay compatible as long as the fields keep their names
     * and types.
     */
    private static final long serialVersionUID = 1L;

    private String t;
    private String i;

    public E_PushMsg() {
    }

    public E_PushMsg(String t, String i) {
        this.t = t;
        this.i = i;
    }

    /**
     * Never null and always a whole number: a message without a model (or with a model that is
     * not a number) reads as "0", which PushUtils ignores.
     */
    public String getT() {
        // Trims the value, then accepts only an optional minus sign and 1 to 9 digits, which
        // always fits an int. For example " 12 " gives "12", "abc" gives "0", and a 10-digit value
        // gives "0".
        String v = t == null ? "" : t.trim();
        return v.matches("-?\\d{1,9}") ? v : "0";
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getI() {
        // A missing id becomes "" instead of null, so callers can use it without a null check.
        return i == null ? "" : i;
    }

    public void setI(String i) {
        this.i = i;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so it can show null or untrimmed values that the getters would
        // have normalised.
        return "E_PushMsg{t=" + t + ", i=" + i + "}";
    }
}

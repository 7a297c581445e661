/*
 * Reads configuration values from string resources by id and turns them into booleans, three-state
 * values or strings, with caller-supplied defaults for missing or unrecognized text.
 */
package com.syrovia.common;

import android.text.TextUtils;

import com.syrovia.view.DzResource;

public abstract class DzConfig {

    static public boolean getBool(int id) {
        return DzBoolean.valueOf(DzResource.getString(id));
    }

    static public boolean getBool(int id, boolean def) {
        return DzBoolean.valueOf(DzResource.getString(id), def);
    }

    static public TripleState getTriple(int id) {
        return getTriple(id, TripleState.No);
    }

    static public TripleState getTriple(int id, TripleState def) {
        String s = DzResource.getString(id);
        if (TextUtils.isEmpty(s)) {
            return def;
        } else if (Character.isDigit(s.charAt(0))) {
            switch (s.charAt(0)) {
                case '0':
                    return TripleState.No;
                case '1':
                    return TripleState.Yes;
                case '2':
                    return TripleState.Triple;
                default:
                    return def;
            }
        } else {
            // After trimming, names must match an enum constant exactly in case, so "Yes" gives
            // Yes while "yes" gives the default.
            return DzEnum.valueOf(TripleState.class, s, def);
        }
    }

    static public String getString(int id) {
        return getString(id, null);
    }

    static public String getString(int id, String def) {
        String s = DzResource.getString(id);
        // Only null falls back to the default; an empty resource string is returned as is.
        if (s == null) {
            return def;
        } else {
            return s;
        }
    }

    static public enum TripleState {
        No, Yes, Triple;
    }
}

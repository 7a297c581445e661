/*
 * Stand-in for Apache Cordova's CordovaPreferences (see CordovaActivity for why): config.xml's
 * preferences, with a screen's intent extras on top.
 */
package org.apache.cordova;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CordovaPreferences {

    private final Map<String, String> prefs = new HashMap<>();
    private Bundle preferencesBundleExtras;

    public void set(String name, String value) {
        prefs.put(name.toLowerCase(Locale.ENGLISH), value);
    }

    public void setPreferencesBundle(Bundle extras) {
        preferencesBundleExtras = extras;
    }
}

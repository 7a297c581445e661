/*
 * Stand-in for Apache Cordova's ConfigXmlParser (see CordovaActivity for why): reads the app's
 * res/xml/config.xml: the page of <content src>, the <preference>s and each <feature>'s plugin
 * class (its <param name="android-package">).
 */
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads config.xml for the launch page, preferences and each feature's android-package, but skips
 * Cordova's onload param, so no plugin is made at start-up; each plugin is made only when the page
 * first calls its service.
 */
public class ConfigXmlParser {

    private static final String TAG = "ConfigXmlParser";
    private static final String ASSET_WWW = "file:///android_asset/www/";

    private String launchUrl = ASSET_WWW + "index.html";
    private final CordovaPreferences prefs = new CordovaPreferences();
    private final ArrayList<PluginEntry> pluginEntries = new ArrayList<>();

    public void parse(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            Log.e(TAG, "res/xml/config.xml is missing");
            return;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        try {
            String service = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = xml.getName();
                    if ("content".equals(name)) {
                        String src = xml.getAttributeValue(null, "src");
                        launchUrl = src.contains(":") ? src : ASSET_WWW + src;
                    } else if ("preference".equals(name)) {
                        prefs.set(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
                    } else if ("feature".equals(name)) {
                        service = xml.getAttributeValue(null, "name");
                    } else if ("param".equals(name) && service != null
                            && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                        pluginEntries.add(new PluginEntry(service, xml.getAttributeValue(null, "value")));
                    }
                } else if (event == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    service = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "cannot read config.xml", e);
        } finally {
            xml.close();
        }
    }

    public String getLaunchUrl() {
        return launchUrl;
    }

    public ArrayList<PluginEntry> getPluginEntries() {
        return pluginEntries;
    }

    public CordovaPreferences getPreferences() {
        return prefs;
    }
}

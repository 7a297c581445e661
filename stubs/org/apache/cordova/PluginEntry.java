/*
 * Stand-in for Apache Cordova's PluginEntry (see CordovaActivity for why): one feature of
 * config.xml, the service name the page calls and the plugin class that answers.
 */
package org.apache.cordova;

public class PluginEntry {

    public final String service;
    public final String pluginClass;

    public PluginEntry(String service, String pluginClass) {
        this.service = service;
        this.pluginClass = pluginClass;
    }
}

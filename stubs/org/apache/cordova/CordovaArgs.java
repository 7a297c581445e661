/*
 * Stand-in for Apache Cordova's CordovaArgs (see CordovaActivity for why): the page's arguments
 * of one exec.
 */
package org.apache.cordova;

import org.json.JSONArray;

public class CordovaArgs {

    private final JSONArray baseArgs;

    public CordovaArgs(JSONArray args) {
        this.baseArgs = args;
    }
}

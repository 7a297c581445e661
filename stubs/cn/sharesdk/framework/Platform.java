/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk, not served; a share service): the platform a
 * share went to, handed to the PlatformActionListener.
 */
package cn.sharesdk.framework;

public class Platform {

    /** The action a listener hears about: a share. */
    public static final int ACTION_SHARE = 1;
}

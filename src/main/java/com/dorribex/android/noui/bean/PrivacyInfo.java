/*
 * Two plain strings, which PrivacyCallback stores on the plugin after login.
 */
package com.dorribex.android.noui.bean;

/** The privacy terms the player is asked to accept (accounts/getPrivacy). */
public class PrivacyInfo {
    public String version;
    public String url;
}

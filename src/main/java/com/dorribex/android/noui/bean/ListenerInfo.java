package com.dorribex.android.noui.bean;

/** A listener entry of the user plugin; the plugin only declares a list of them. */
public class ListenerInfo {
}

package com.dorribex.android.noui.bean;

/** The player's payment group; the plugin only holds it. */
public class PlayerGroup {
}

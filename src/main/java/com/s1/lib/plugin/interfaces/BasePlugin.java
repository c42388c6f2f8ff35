package com.s1.lib.plugin.interfaces;

/** What PluginManager holds and hands out. */
public interface BasePlugin extends PluginInterface {
}

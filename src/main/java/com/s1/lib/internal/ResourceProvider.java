/*
 * Lets a plugin hand out its own strings, along with the manager that holds them.
 */
package com.s1.lib.internal;

/** A plugin that has its own strings. */
public interface ResourceProvider {
    ResourceManager getResourceManager();

    String getString(String name);
}

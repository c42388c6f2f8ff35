package com.s1.lib.internal;

/** A plugin's loader of resources other than strings; no shipped plugin has such resources. */
public class ResourceLoader {
}

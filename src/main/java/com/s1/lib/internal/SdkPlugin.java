package com.s1.lib.internal;

import com.s1.lib.plugin.interfaces.BasePlugin;

/** A plugin that is not a {@link com.s1.lib.plugin.Plugin}, such as a channel. */
public interface SdkPlugin extends BasePlugin {
}

/*
 * Declares the single call that reports an app start, with its version name, to that plugin.
 */
package com.s1.lib.plugin.interfaces;

import android.content.Context;

/** The "analysis" plugin (ad attribution); it is not in this build, and callers tolerate its absence. */
public interface AdAnalysisPluginInterface extends BasePlugin {
    void analysisStartApp(Context context, String versionName);
}

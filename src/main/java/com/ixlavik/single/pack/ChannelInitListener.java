/*
 * Outcome of a channel initialisation: success or failure, with no details.
 */
package com.ixlavik.single.pack;

public interface ChannelInitListener {
    void onInitSuccess();

    void onInitFailed();
}

package com.ixlavik.single.pack.notifier;

/** Handed to the channel as it is; no channel in this SDK calls it back. */
public interface ChannelLoginListener {
}

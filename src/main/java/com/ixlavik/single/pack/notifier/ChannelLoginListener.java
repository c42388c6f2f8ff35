package com.ixlavik.single.pack.notifier;

/** What a channel login that the game starts itself (Whale.channelLogin) ends in. */
public interface ChannelLoginListener extends LoginListener {
}

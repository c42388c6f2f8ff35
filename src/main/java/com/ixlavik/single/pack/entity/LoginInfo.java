package com.ixlavik.single.pack.entity;

/** What the game passes to Whale.setLoginInfo; handed to the channel as it is. */
public class LoginInfo {
}

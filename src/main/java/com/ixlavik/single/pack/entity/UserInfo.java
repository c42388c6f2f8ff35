package com.ixlavik.single.pack.entity;

import com.ixlavik.single.pack.Whale;

/** The player a channel login ends in. */
public class UserInfo extends Whale.UserInfo {
    /** 平台用户 id */
    public String userId;
    /** 用户名 */
    public String userName;
}

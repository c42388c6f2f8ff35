/*
 * Plain player fields as the account answer carries them; id is what UserChannelLogin stores as
 * Userid and sends for the open id.
 */
package com.dorribex.android.noui.bean;

/** The player of an {@link Account}. */
public class Player {
    public String id;
    /** 登录名 */
    public String nickname;
    /** 昵称 */
    public String nick_name;
    public String avatar_url;
    public String phone;
    /** 1 once the player passed the real name check */
    public int is_auth;
    /** the third party the player's profile is bound to ("qq", "weixin") */
    public String bind_type;
}

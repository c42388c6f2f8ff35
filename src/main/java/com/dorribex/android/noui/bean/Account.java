/*
 * Plain data filled from the answer; the nested Game carries only an id.
 */
package com.dorribex.android.noui.bean;

/** The logged-in account as account/verify_credentials answers it. */
public class Account {
    public Player player;
    public Game game;
    /** 玩家付费分组 */
    public String paymentGroup;

    public static class Game {
        public String id;
    }
}

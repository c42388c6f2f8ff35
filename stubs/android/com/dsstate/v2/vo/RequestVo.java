package com.dsstate.v2.vo;

/**
 * Stand-in for the analytics jar's ("dlog") event values: the player, game, open id and user
 * property of a player event.
 */
public class RequestVo {
    private String usersId;
    private String gameId;
    private String openId;
    private String userProperty;

    public void setvUsersid(String usersId) {
        this.usersId = usersId;
    }

    public void setvGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setvOpenId(String openId) {
        this.openId = openId;
    }

    public void setUserProperty(String userProperty) {
        this.userProperty = userProperty;
    }

    @Override
    public String toString() {
        return "user=" + usersId + " game=" + gameId + " open=" + openId + " property=" + userProperty;
    }
}

package com.tencent.ysdk.module.user;

/** Stand-in for YSDK's player profile (part of the Tencent YSDK stand-in, see YSDKApi). */
public class PersonInfo {
    public String nickName;
    public String openId;
    public String userId;
    public String gender;
    public String pictureSmall;
    public String pictureMiddle;
    public String pictureLarge;
    public String province;
    public String city;
    public String country;
}

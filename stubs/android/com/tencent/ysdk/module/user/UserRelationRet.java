package com.tencent.ysdk.module.user;

import java.util.Vector;

/** Stand-in for YSDK's profile answer (part of the Tencent YSDK stand-in, see YSDKApi). */
public class UserRelationRet {
    public Vector<PersonInfo> persons = new Vector<PersonInfo>();
}

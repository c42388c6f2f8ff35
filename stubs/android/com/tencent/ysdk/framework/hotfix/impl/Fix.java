package com.tencent.ysdk.framework.hotfix.impl;

/** Stand-in for YSDK's hotfix marker class, which the Midas code only names. */
public final class Fix {
}

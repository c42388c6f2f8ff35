package com.s1.lib.internal;

import java.io.Serializable;

/** Base of the SDK's plain data objects. */
public class BaseBean implements Serializable {
}

// Stand-in for myTarget's SDK class MyTargetVersion: holds the SDK version that is read from its VERSION field.
package com.my.target.common;

public final class MyTargetVersion {
    public static final String VERSION = "5.0.0";
}

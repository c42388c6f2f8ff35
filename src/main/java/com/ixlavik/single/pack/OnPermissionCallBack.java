/*
 * Subclasses must handle the grant. The settings case has a default that only raises a static flag
 * on Whale, so overrides should call super to keep it.
 */
package com.ixlavik.single.pack;

/** Told by PermissionUtil when the SDK's permissions are granted. */
public abstract class OnPermissionCallBack {
    public abstract void onPermissionSucc();

    /** The player went to the settings page: start again when the game resumes. */
    public void onGoSettings() {
        Whale.isSettingPer = true;
    }
}

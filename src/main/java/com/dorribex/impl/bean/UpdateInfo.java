package com.dorribex.impl.bean;

/** The update notice in the SDK server's init answer ("update"). */
public class UpdateInfo {
	/** The apk to download. */
	public String url;
	/** What the offer tells the player. */
	public String desc;
	/** The game may not go on without the update: declining it exits. */
	public boolean is_force;
	/** Once downloaded, the player is asked to install it. */
	public boolean is_install;
}

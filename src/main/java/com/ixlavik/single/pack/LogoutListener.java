/*
 * Single callback told when the player has been logged out.
 */
package com.ixlavik.single.pack;

public interface LogoutListener {
    void onLogout();
}

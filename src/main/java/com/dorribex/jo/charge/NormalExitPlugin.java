/*
 * Supplies the plain exit confirmation that ChargePlugin.showExit reaches by looking up the
 * "normal" plugin; it keeps no state and needs no setup.
 */
package com.dorribex.jo.charge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixlavik.single.pack.Whale;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.leisure.interfaces.GameInterface;

/** The "normal" plugin: the plain exit dialog that asks the player to confirm leaving the game. */
public class NormalExitPlugin extends Plugin implements GameInterface {

    /**
     * Nothing to prepare: each showExit builds its dialog from scratch.
     */
    @Override
    protected void onInitialize(Context context) {
    }

    @Override
    public void showExit(Activity activity, final Whale.WhaleExitListener listener) {
        // Not cancelable, so the back key can't close it without an answer.
        new AlertDialog.Builder(activity).setTitle("退出游戏").setMessage("确定要退出游戏吗？").setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only reports the choice; ending the game is left to the listener.
                        listener.onExitConfirmed();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExitCanceled();
                    }
                })
                .show();
    }
}

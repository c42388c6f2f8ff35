/*
 * Forwards the Application's two start points to Whale: attachBaseContext, after the base context
 * is set, and then onCreate.
 */
package com.ixlavik.example;

import android.app.Application;
import android.content.Context;

import com.ixlavik.single.pack.Whale;

/** The game's Application: hands its start to Whale. */
public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Whale.onAppAttachBaseContext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Whale.onAppCreate(this);
    }
}

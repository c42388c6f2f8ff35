/*
 * Outcome of initialising payment: success or failure, with no details.
 */
package com.ixlavik.single.pack;

public interface PayInitListener {
    void onInitSuccess();

    void onInitFailed();
}

/*
 * The field names match the keys token_key and token_secret that the login callbacks read.
 */
package com.dorribex.android.noui.bean;

/** The token pair account/register gives the new account. */
public class RegisterInfo {
    public String token_key;
    public String token_secret;
}

package com.tencent.tauth;

/** Stand-in for the QQ open SDK's answer listener: each call answers one of these on the main thread. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}

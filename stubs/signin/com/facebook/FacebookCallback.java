/* Stand-in for the Facebook sign-in SDK: a sign-in service is not rebuilt, only the members the app calls. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

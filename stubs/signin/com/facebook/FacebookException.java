/* Stand-in for the Facebook sign-in SDK: a sign-in service is not rebuilt, only the members the app calls. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}

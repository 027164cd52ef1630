/* Stand-in for the Facebook sign-in SDK: a sign-in service is not rebuilt, only the members the app calls. */
package com.facebook.login;

import java.util.Set;

/** The account the stand-in signs in: set by a test or the start example; none by default. */
public class SignInAccount {
    public final String id;
    public final String name;
    public final String email;
    public final Set<String> granted;
    public final Set<String> declined;

    public SignInAccount(String id, String name, String email, Set<String> granted, Set<String> declined) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.granted = granted;
        this.declined = declined;
    }
}

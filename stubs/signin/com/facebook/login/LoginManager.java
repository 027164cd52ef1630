/* Stand-in for the Facebook sign-in SDK: a sign-in service is not rebuilt, only the members the app calls. */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Signs the stand-in's account in. With an account, a sign-in sets the current token and profile
 * and tells the callbacks of the latest registered CallbackManager (the screen on top) onSuccess;
 * with none, onCancel. A request for more permissions is kept in requestedPermissions: the
 * service's dialog is not rebuilt.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private CallbackManager.Callbacks current = new CallbackManager.Callbacks();
    public SignInAccount account;
    public final List<String> requestedPermissions = new ArrayList<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        current = (CallbackManager.Callbacks) callbackManager;
        current.registered.add(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requestedPermissions.addAll(permissions);
    }

    /** Signs in with the given read permissions, as the login button does. */
    public void logIn(Collection<String> permissions) {
        List<FacebookCallback<LoginResult>> registered = new ArrayList<>(current.registered);
        if (account == null) {
            for (FacebookCallback<LoginResult> callback : registered) callback.onCancel();
            return;
        }
        AccessToken token = new AccessToken("token-" + account.id, account.id, account.granted, account.declined);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(account.id, account.name));
        LoginResult result = new LoginResult(token);
        for (FacebookCallback<LoginResult> callback : registered) callback.onSuccess(result);
    }
}

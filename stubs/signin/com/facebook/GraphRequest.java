/* Stand-in for the Facebook sign-in SDK: a sign-in service is not rebuilt, only the members the app calls. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.facebook.login.SignInAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A "/me" request, answered from the stand-in's account: its id, name and, when the token was
 * granted "email", its email. The answer is delivered on the main thread.
 */
public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(this::execute);
    }

    private void execute() {
        SignInAccount account = LoginManager.getInstance().account;
        JSONObject me = null;
        if (account != null && accessToken != null && account.id.equals(accessToken.getUserId())) {
            try {
                me = new JSONObject().put("id", account.id).put("name", account.name);
                if (accessToken.getPermissions().contains("email")) me.put("email", account.email);
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        }
        callback.onCompleted(me, new GraphResponse(me));
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}

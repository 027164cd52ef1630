/* Stand-in for the Facebook sign-in SDK: a sign-in service is not rebuilt, only the members the app calls. */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sign-in button: a click signs in through LoginManager with its read permissions. */
public class LoginButton extends Button {
    private final List<String> readPermissions = new ArrayList<>();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Continue with Facebook");
        setOnClickListener(v -> LoginManager.getInstance().logIn(readPermissions));
    }

    public void setReadPermissions(String... permissions) {
        readPermissions.clear();
        readPermissions.addAll(Arrays.asList(permissions));
    }

    public int getRequestCode() {
        return 7001;
    }
}

// Stand-in for the Facebook SDK's LoginButton: a Button whose click starts the Facebook login
// activity for a result from the Activity that holds it; registerCallback names who gets that result.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {
    public static final String LOGIN_ACTION = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 64206;

    private List<String> m_Permissions = new ArrayList<>();

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LOGIN_ACTION);
                intent.putStringArrayListExtra("permissions", new ArrayList<>(m_Permissions));
                ((Activity) getContext()).startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    public void setPermissions(List<String> permissions) {
        m_Permissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback);
    }
}

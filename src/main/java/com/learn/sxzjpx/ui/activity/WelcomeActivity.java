package com.learn.sxzjpx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.learn.sxzjpx.utils.SharedPreUtil;

/**
 * Launcher: opens the home screen for a stored user, else the login; with "isFinish" it only
 * closes (ends the app).
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().getBooleanExtra("isFinish", false)) {
            boolean user = !SharedPreUtil.i().get("user_info", "").isEmpty();
            startActivity(new Intent(this, user ? HomepageActivity.class : LoginActivity.class));
        }
        finish();
    }
}

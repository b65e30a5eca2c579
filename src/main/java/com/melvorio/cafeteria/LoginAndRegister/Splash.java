/*
 * Sets the app language and, after a short splash screen, sends the user to the next screen.
 * onCreate reads the stored "UserLang" value through LoginActivity, saves "en" when none is
 * stored, applies it with SetAppLocale and only then inflates the layout. onStart attaches an auth
 * listener that sets UserAlreadyLogedin to "T" once a signed-in user is reported. A task posted
 * for 1.5 seconds later reads that flag to open NavDrawerMain or LoginActivity, and finishes the
 * splash in both cases.
 */
package com.melvorio.cafeteria.LoginAndRegister;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.melvorio.cafeteria.NavDrawerMain;
import com.melvorio.cafeteria.R;

import java.util.Locale;

public class Splash extends AppCompatActivity {

    private Locale locale = null;
    private String NewLang;
    private String OldLang;

    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;

    /**
     * Flag that holds "T" or "F". The auth listener writes it and the delayed task reads it once.
     */
    private String UserAlreadyLogedin = "F";

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate runs before onStart, so mAuth and mAuthListener are both set by the time the
        // listener is attached here.
        mAuth.addAuthStateListener(mAuthListener);
    }

    /**
     * Delay in milliseconds before the routing task runs.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1500;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            OldLang = LoginActivity.getDefaults("UserLang",getApplicationContext());
        }catch (NullPointerException e){

        }

        // With no stored language, "en" is saved. The stored language is applied before
        // setContentView, so the layout inflates in that locale.
        if (TextUtils.isEmpty(LoginActivity.getDefaults("UserLang", getApplicationContext()))){
            Log.v("OldLang","Is Null");
            OldLang = "en";
            LoginActivity.setDefaults("UserLang", "en", getApplicationContext());
            OldLang = LoginActivity.getDefaults("UserLang",getApplicationContext());
            Log.v("OldLang",OldLang);
        }
        // The locale must be applied before setContentView below, or the layout would inflate with
        // the previous language's strings.
        SetAppLocale(OldLang);

        setContentView(R.layout.activity_splash);

        mAuth = FirebaseAuth.getInstance();

        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if(firebaseAuth.getCurrentUser()!=null){
                    UserAlreadyLogedin = "T";
                }
            }
        };

        // The flag is read only when the delay ends. If the auth callback has not set "T" by then,
        // the user goes to LoginActivity. Calling finish in both branches keeps the splash off the
        // back stack.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                if (UserAlreadyLogedin.equals("T")) {

                    Intent mainIntent = new Intent(Splash.this, NavDrawerMain.class);
                    Splash.this.startActivity(mainIntent);
                    Splash.this.finish();

                }else {

                    Intent mainIntent = new Intent(Splash.this, LoginActivity.class);
                    Splash.this.startActivity(mainIntent);
                    Splash.this.finish();

                }


            }
        }, SPLASH_DISPLAY_LENGTH);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The override changes the configuration only when the locale field holds a value.
        // Otherwise only the superclass handling runs.
        if (locale != null)
        {
            newConfig.locale = locale;
            Locale.setDefault(locale);
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Lower-cases the code first, so "EN" becomes the locale "en". It sets that locale on the
     * current resource configuration, using setLocale on API 17 and up and the locale field below
     * that, and writes it back to the resources. The same configuration object is then handed to
     * onConfigurationChanged.
     */
    public void SetAppLocale(String Lang)
    {
        Resources resources = getResources();
        DisplayMetrics  dm             = resources.getDisplayMetrics();
        android.content.res.Configuration conf = resources.getConfiguration();

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        conf.setLocale(new Locale(Lang.toLowerCase()));
        else
            conf.locale = new Locale(Lang.toLowerCase());
        resources.updateConfiguration(conf, dm);
        onConfigurationChanged(conf);
    }

}

/*
 * Signs a user in with e-mail and password through Firebase Authentication. It then scans every
 * top-level child of the database for one whose Users list holds the user's uid, stores that
 * child's key as CafeName, and opens NavDrawerMain in a new task. The sign-in button runs
 * validateForm first, so signIn only sees non-empty fields. A failed sign-in ends with a toast; a
 * user found in no cafe gets the same toast and is also signed out. setDefaults and getDefaults
 * pass straight through to Register and are how other screens read CafeName.
 */
package com.melvorio.cafeteria.LoginAndRegister;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.NavDrawerMain;
import com.melvorio.cafeteria.R;
import com.melvorio.cafeteria.StartUp;

import java.util.Locale;

/**
 * Login screen: e-mail and password sign-in. On success the user's cafe (the root child whose
 * Users/<uid> exists) is stored as "CafeName" and the main screen opens.
 */
public class LoginActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private EditText mEmailField, mPasswordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language is applied before setContentView, so the layout's strings resolve in
        // that language. With nothing saved, the device locale stays.
        String langSelected = getDefaults("UserLang", getApplicationContext());
        if (!TextUtils.isEmpty(langSelected)) {
            SetAppLocale(langSelected);
        }
        setContentView(R.layout.activity_login);
        mAuth = FirebaseAuth.getInstance();
        mEmailField = findViewById(R.id.email);
        mPasswordField = findViewById(R.id.password);
        Button mSignIn = findViewById(R.id.email_sign_in_button);
        TextView mRegister = findViewById(R.id.link_register);
        TextView mLanguage = findViewById(R.id.link_language);

        mSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    signIn();
                }
            }
        });
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, Register.class));
            }
        });
        mLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, StartUp.class));
            }
        });
    }

    /**
     * The listener is bound to this activity, so it is dropped if the activity stops before the
     * task completes.
     */
    private void signIn() {
        mAuth.signInWithEmailAndPassword(mEmailField.getText().toString(), mPasswordField.getText().toString())
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Only a successful task reaches findCafe, so getCurrentUser is set at
                            // this point.
                            findCafe(mAuth.getCurrentUser().getUid());
                        } else {
                            Toast.makeText(LoginActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void findCafe(final String userId) {
        // Reads the whole database once, from the root. Children come in key order, so the first
        // cafe whose Users holds the uid wins.
        FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot cafe : dataSnapshot.getChildren()) {
                    if (cafe.child("Users").hasChild(userId)) {
                        setDefaults("CafeName", cafe.getKey(), getApplicationContext());
                        Intent intent = new Intent(LoginActivity.this, NavDrawerMain.class);
                        // CLEAR_TASK with NEW_TASK removes this screen from the back stack, so
                        // Back from the main screen does not return to login.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // Returning stops the scan, so the sign-out below runs only when no cafe
                        // matched.
                        return;
                    }
                }
                // A user who belongs to no cafe does not stay authenticated.
                mAuth.signOut();
                Toast.makeText(LoginActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
            }

            // A cancelled read shows nothing, and the user stays on this screen.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Both fields are checked every time, so each empty field gets its own error, and
     * setError(null) clears an error left from an earlier attempt. For example, an empty e-mail
     * with a password returns false and marks only the e-mail field.
     */
    private boolean validateForm() {
        boolean valid = true;
        if (TextUtils.isEmpty(mEmailField.getText().toString())) {
            mEmailField.setError("Required.");
            valid = false;
        } else {
            mEmailField.setError(null);
        }
        if (TextUtils.isEmpty(mPasswordField.getText().toString())) {
            mPasswordField.setError("Required.");
            valid = false;
        } else {
            mPasswordField.setError(null);
        }
        return valid;
    }

    /**
     * The code is lowercased before it becomes a Locale. updateConfiguration changes these
     * resources, so only views inflated afterwards pick up the language.
     */
    private void SetAppLocale(String localeCode) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(new Locale(localeCode.toLowerCase()));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void setDefaults(String key, String value, Context context) {
        Register.setDefaults(key, value, context);
    }

    public static String getDefaults(String key, Context context) {
        return Register.getDefaults(key, context);
    }
}

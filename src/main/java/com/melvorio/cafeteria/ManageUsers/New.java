/*
 * Registers a new user for the current cafe. onCreate reads the cafe name, points myRef at that
 * cafe's node, and gets a FirebaseAuth tied to a second FirebaseApp named "any". The register
 * button runs validateForm and then createAccount, whose success triggers createUser. createUser
 * writes the profile and a full set of rights, all "F", under Users/<uid> in one multi-path
 * update, and then closes the screen. When the write is refused, the new login is deleted; in
 * every case the secondary instance is then signed out.
 */
package com.melvorio.cafeteria.ManageUsers;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.HashMap;
import java.util.Map;

public class New extends AppCompatActivity
{

    private EditText mUserName;
    private EditText mCurrentLocation;
    private EditText mMobileField;
    private EditText mEmailField;
    private EditText mPasswordField;
    private Button mEmailRegister;
    private Spinner mRestaurant;
    private DatabaseReference myRef;
    /**
     * Auth instance of the secondary app; every sign-up and later sign-out in this class goes
     * through it.
     */
    private FirebaseAuth mAuth2;
    private FirebaseAuth mAuth;
    private String getReferance;
    private static final String TAG = "New";


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new);



        // The cafe name saved at login selects the subtree, e.g. "Cafe1" makes myRef point at
        // Cafe1, so records land at Cafe1/Users/<uid>.
        getReferance = LoginActivity.getDefaults("CafeName",getApplicationContext());

        mEmailRegister = findViewById(R.id.email_register);
        mUserName = findViewById(R.id.username);
        mCurrentLocation = findViewById(R.id.location);
        mMobileField = findViewById(R.id.mobile);
        mEmailField = findViewById(R.id.email);
        mPasswordField = findViewById(R.id.password);

        mAuth = FirebaseAuth.getInstance();
        myRef = FirebaseDatabase.getInstance().getReference().child(getReferance);

        // Secondary app instance so creating a user does not replace the signed-in session
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setDatabaseUrl("[https://cafeteria-db.example]")
                .setApiKey(getString(R.string.API_Key))
                .setApplicationId("YOUR_APPLICATION_ID")
                .build();
        // initializeApp throws IllegalStateException when an app named "any" already exists, as on
        // a second opening of this screen; the catch then reuses that existing app.
        try {
            mAuth2 = FirebaseAuth.getInstance(FirebaseApp.initializeApp(getApplicationContext(), options, "any"));
        } catch (IllegalStateException e) {
            mAuth2 = FirebaseAuth.getInstance(FirebaseApp.getInstance("any"));
        }

        setTitle("Create New User");

        // Click listeners
        mEmailRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = mEmailField.getText().toString();
                String password = mPasswordField.getText().toString();

                // Returns early when any required field is empty; validateForm has already marked
                // every empty field.
                if (!validateForm()) {
                    return;
                }

                createAccount(email, password);
            }
        });

    }

    private void createAccount(String email, String password)
    {
        // On success the new account becomes the current user of mAuth2, which is what lets
        // createUser read its uid.
        mAuth2.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>()
                {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task)
                    {
                        if (!task.isSuccessful())
                        {
                            // The failure toast appends the exception's toString, so the text
                            // includes the exception class as well as its message.
                            String error= task.getException().toString();
                            Toast.makeText(New.this, "Registration Failed"+error, Toast.LENGTH_LONG).show();
                        }
                        else
                        {

                            createUser();

                        }
                    }
                });
    }

    private void createUser()
    {

        // Uid of the account just created, taken from mAuth2's current user.
        String mUid = mAuth2.getUid();
        Log.v("NewUser",mUid);
        // Keys are paths relative to myRef, so a single updateChildren call writes every field.
        // For example, uid "abc" under cafe "Cafe1" gives Cafe1/Users/abc/Name. Rights are the
        // strings "T" or "F", which UserRights reads and writes with its switches.
        Map<String, Object> UserObject = new HashMap<>();
        UserObject.put("Users/"+mUid+"/Email", mEmailField.getText().toString());
        UserObject.put("Users/"+mUid+"/Name", mUserName.getText().toString());
        UserObject.put("Users/"+mUid+"/Location", mCurrentLocation.getText().toString());
        UserObject.put("Users/"+mUid+"/Mobile", mMobileField.getText().toString());
        UserObject.put("Users/"+mUid+"/Type", "User");
        UserObject.put("Users/"+mUid+"/Rights/Cashier", "F");
        UserObject.put("Users/"+mUid+"/Rights/Customer", "F");
        UserObject.put("Users/"+mUid+"/Rights/Kitchen", "F");
        UserObject.put("Users/"+mUid+"/Rights/Pickup", "F");
        UserObject.put("Users/"+mUid+"/Rights/ManageUsers", "F");
        UserObject.put("Users/"+mUid+"/Rights/ManageItems", "F");
        UserObject.put("Users/"+mUid+"/Rights/Settings", "F");
        UserObject.put("Users/"+mUid+"/Rights/OwnerStatistics", "F");
        UserObject.put("Users/"+mUid+"/Rights/ManageStores", "F");
        UserObject.put("Users/"+mUid+"/Rights/DineInn", "F");
        myRef.updateChildren(UserObject,new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // Runs once the write completes, with or without an error, and signs the new
                // account out of the secondary instance. A login whose record was refused is
                // deleted first, so no login is left without a record.
                if (databaseError != null) {
                    mAuth2.getCurrentUser().delete();
                }
                mAuth2.signOut();
                if (databaseError != null) {
                    Toast.makeText(New.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(New.this, "User Registration successful", Toast.LENGTH_LONG).show();

            }
        });

        // Closes the screen as soon as the write is queued, not when it completes; the completion
        // listener shows its toast through New.this afterwards.
        super.onBackPressed();

    }

    /**
     * Checks email, password, name and location, setting or clearing each error without stopping
     * at the first failure, so all empty fields are marked in one pass. Mobile is not checked, so
     * an empty mobile number is stored as an empty string.
     */
    private boolean validateForm()
    {
        boolean valid = true;

        String email = mEmailField.getText().toString();
        if (TextUtils.isEmpty(email))
        {
            mEmailField.setError("Required.");
            valid = false;
        } else
        {
            mEmailField.setError(null);
        }

        String password = mPasswordField.getText().toString();
        if (TextUtils.isEmpty(password))
        {
            mPasswordField.setError("Required.");
            valid = false;
        } else
            {
            mPasswordField.setError(null);
        }

        String name = mUserName.getText().toString();
        if (TextUtils.isEmpty(name))
        {
            mUserName.setError("Required.");
            valid = false;
        } else
            {
            mUserName.setError(null);
        }

        String mLocation = mCurrentLocation.getText().toString();
        if (TextUtils.isEmpty(mLocation))
        {
            mCurrentLocation.setError("Required.");
            valid = false;
        } else
        {
            mCurrentLocation.setError(null);
        }

        return valid;
    }

    /**
     * Builds the up-navigation target from the "ParentClassSource" extra set by the opening
     * screen; when Class.forName cannot find that class, the method returns null.
     */
    @Override
    public Intent getParentActivityIntent()
    {
        String ParentClassName = getIntent().getStringExtra("ParentClassSource");
        Intent intent = null;
        try
        {
            intent = new Intent(this, Class.forName(ParentClassName));
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        return intent;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }
}

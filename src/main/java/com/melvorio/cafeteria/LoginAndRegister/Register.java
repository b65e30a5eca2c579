/*
 * Registers a new account with Firebase email and password sign-in and writes its record into the
 * Realtime Database, either under an existing cafeteria picked from a spinner or under a new
 * cafeteria node that the account owns. onCreate fills the spinner with every top-level database
 * key through a root child listener, and the radio group decides whether the spinner or the
 * new-name field is shown. The register click validates the form, checks for a network, shows a
 * blocking loading dialog and calls RegisterUser or RegisterSuperUser, whose auth callback then
 * runs createUser or createSuperUser. The field myRef is the shared state: it must point at the
 * target cafeteria node before those writes run, because every path they write is relative to it.
 * A successful write sets the auth display name and opens NavDrawerMain in a fresh task.
 */
package com.melvorio.cafeteria.LoginAndRegister;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.NavDrawerMain;
import com.melvorio.cafeteria.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Register extends AppCompatActivity {

    /**
     * Auth client used to create the account and, in the write callbacks, to read the new user's
     * uid; a failed database write deletes that user through it.
     */
    private FirebaseAuth mAuth;
    private Button mEmailRegister;
    private EditText mEmailField, mPasswordField,mUserName,mCurrentLocation,mMobileField,mCafeName;
    /**
     * Number of days addMonths adds to the registration day for a new cafeteria's ExpiryDate; with
     * -1 the stored expiry is the day before registration.
     */
    Integer Subscriptionperiod=-1;
    TextView mTosTextView;
    CheckBox mTosCheckBox;
    /**
     * currentDate is fixed when the activity object is built, in dd-MM-yyyy form and the device's
     * default time zone, and it is the string addMonths parses back.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    String currentDate = sdf.format(new Date());
    private LinearLayout mSelection_view;
    private Spinner mRestaurant;
    private ArrayAdapter<String> arrayAdapterCafeteria;

    private DatabaseReference PrivacyPolicy= FirebaseDatabase.getInstance().getReference().child("Demo");

    /**
     * Key of the cafeteria picked in the spinner; it stays null until the spinner reports a
     * selection and holds the placeholder text when the first entry is picked.
     */
    String selectedCafe;
    String data;
    private Query queryRef;

    private RadioGroup radioGroup;
    private RadioButton selectCafeteria,createNew;
    /**
     * Non-cancelable loading dialog shown while account creation runs; both auth callbacks dismiss
     * it, whether they succeed or fail.
     */
    private AlertDialog alertD;
    /**
     * Saved locally as UserLang after an owner registers, matching the Language value written into
     * the owner's record.
     */
    private String NewLang = "en";

    private FirebaseDatabase database;
    private static final String TAG = "EmailPassword";
    /**
     * Location every record write is relative to: the database root at first, then the chosen
     * cafeteria (spinner listener) or the new cafeteria (getMyref).
     */
    private DatabaseReference myRef;
    /**
     * Kept so onDestroy can detach the root listener that fills the cafeteria list.
     */
    private ChildEventListener CafesListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // When the stored language is null, SetAppLocale throws NullPointerException on
        // toLowerCase; the catch then skips both the locale change and the localized title,
        // leaving the device defaults.
        try {
            String langSelected = LoginActivity.getDefaults("UserLang", getApplicationContext());
            SetAppLocale(langSelected);
            setTitle(getString(R.string.action_sign_Register));
        }
        catch (NullPointerException e){

        }
        // The layout is inflated only after the locale change, so its strings come out in the
        // chosen language.
        setContentView(R.layout.activity_register);
        mTosTextView = findViewById(R.id.tosTextView);
        mTosCheckBox = findViewById(R.id.tosCheckBox);
        mEmailRegister = findViewById(R.id.email_register);
        mUserName=findViewById(R.id.username);
        mCurrentLocation=findViewById(R.id.location);
        mMobileField =findViewById(R.id.mobile);
        mCafeName=findViewById(R.id.newCafeName);
        mEmailField = findViewById(R.id.email);
        mPasswordField = findViewById(R.id.password);
         selectCafeteria =findViewById(R.id.selectCafeteria);
         createNew =findViewById(R.id.createNew);

        // The new-name field and the spinner both start hidden; the radio group listener reveals
        // exactly one of them.
        mCafeName.setVisibility(View.GONE);
        mSelection_view = findViewById(R.id.selection_Spinner_EditText);
        mRestaurant = findViewById(R.id.cafeteria_name);
        final ArrayList<String> cafeteriaName = new ArrayList<String>();
        arrayAdapterCafeteria = new ArrayAdapter<String>(Register.this, R.layout.spinner_item, cafeteriaName);
        mRestaurant.setAdapter(arrayAdapterCafeteria);
        // The placeholder is added before the root listener is attached, so it always sits at
        // position 0 ahead of the cafeteria keys; the register click compares against this exact
        // text.
        arrayAdapterCafeteria .add("Click To Select Cafeteria");
        mRestaurant.setVisibility(View.GONE);

        myRef= FirebaseDatabase.getInstance().getReference();
        queryRef= myRef.orderByChild("Users");

        Log.v("Current date","current"+currentDate);

        LayoutInflater inflater = LayoutInflater.from(Register.this);
        View subView = inflater.inflate(R.layout.prompt_loading,null);

        // Built once and reused for every register attempt; the transparent background leaves only
        // the inflated loading view visible.
        alertD = new AlertDialog.Builder(Register.this).create();
        alertD.setCancelable(false);
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertD.setView(subView);


        // Listens on the database root, so every top-level key is treated as a cafeteria name and
        // appended to the spinner list, both the keys present on attach and any added later.
        // validateCafeName checks the same list to reject names already taken. Changes, removals
        // and moves are ignored, so a removed key stays listed.
        myRef.addChildEventListener(CafesListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                String cafeName = dataSnapshot.getKey();
                Log.v("CafeName","Cafename"+cafeName);
                cafeteriaName.add(cafeName);
                arrayAdapterCafeteria.notifyDataSetChanged();

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Get reference to the auth service
        mAuth = FirebaseAuth.getInstance();
        radioGroup =findViewById(R.id.RGroup);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            // Choosing select also clears the typed new name, so a name entered earlier cannot
            // linger behind the hidden field.
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.createNew) {
                    mSelection_view.setVisibility(View.VISIBLE);
                    mCafeName.setVisibility(View.VISIBLE);
                    mRestaurant.setVisibility(View.GONE);

                }else if(checkedId == R.id.selectCafeteria) {
                    mSelection_view.setVisibility(View.VISIBLE);
                    mRestaurant.setVisibility(View.VISIBLE);
                    mCafeName.setVisibility(View.GONE);
                    mCafeName.setText(null);
                    // A new spinner listener is set each time this option is checked; each one
                    // replaces the previous.
                    mRestaurant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            selectedCafe=arrayAdapterCafeteria.getItem(position);
                            Log.v("Register",selectedCafe+"");
                            // Repoints myRef at the chosen cafeteria and saves its name locally,
                            // so createUser later writes under that node.
                            myRef= FirebaseDatabase.getInstance().getReference().child(selectedCafe);
                            LoginActivity.setDefaults("CafeName", selectedCafe, getApplicationContext());

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
            }
        });

        mEmailRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validateForm runs first and marks every empty required field; the network check
                // follows, and the cafe-name checks apply only to the create-new path.
                if(!validateForm()){
                    return;
                }else if (!isNetworkAvailable()) {
                    alertD.dismiss();
                    Snackbar mySnackbar = Snackbar.make(v, "No Internet Connection!", Snackbar.LENGTH_LONG)
                            .setAction("Action", null);
                    View sbView = mySnackbar.getView();
                    sbView.setBackgroundColor(ContextCompat.getColor(Register.this, R.color.colorPrimary));
                    mySnackbar.show();
                } else {
                    if(createNew.isChecked()) {
                        if(!validateCafeName()){
                            return;
                        }
                        alertD.show();
                        // getMyref must run before RegisterSuperUser: createSuperUser writes
                        // relative to myRef, and without it the owner record would land at the
                        // root or under a cafeteria picked earlier in the spinner.
                        getMyref();
                        RegisterSuperUser();

                    }else if(selectCafeteria.isChecked()){

                        // Picking the placeholder entry stores its text in selectedCafe, so this
                        // check stops registration before any account is created.
                        if(selectedCafe.equals("Click To Select Cafeteria")){
                            Snackbar mySnackbar = Snackbar.make(v, "Please Select Cafeteria!", Snackbar.LENGTH_LONG)
                                    .setAction("Action", null);
                            View sbView = mySnackbar.getView();
                            sbView.setBackgroundColor(ContextCompat.getColor(Register.this, R.color.colorPrimary));
                            mySnackbar.show();
                        }else{
                            alertD.show();
                            RegisterUser();
                        }

                    }else {
                        // Reached when neither radio button is checked.
                        Toast.makeText(Register.this, "we got no selection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Creates the auth account for a member of an existing cafeteria; on success createUser only
     * starts the record write, so the loading dialog closes before that write finishes.
     */
    private void RegisterUser(){
        String email = mEmailField.getText().toString();
        String password = mPasswordField.getText().toString();
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        if (task.isSuccessful()) {

                            Log.d(TAG, "createUserWithEmail:success");
                            createUser();
                            alertD.dismiss();

                        } else {
                            // If registration fails, display a message to the user.
                            Log.w(TAG, "createUserWithEmail:failure", task.getException());
                            alertD.dismiss();
                            Toast.makeText(Register.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Creates the auth account for a new cafeteria's owner; createSuperUser then writes both the
     * user record and the cafeteria's initial data.
     */
    private void RegisterSuperUser() {

        String email = mEmailField.getText().toString();
        String password = mPasswordField.getText().toString();

        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "createUserWithEmail:success");
                            createSuperUser();
                            alertD.dismiss();

                        } else {
                            // If registration fails, display a message to the user.
                            Log.w(TAG, "createUserWithEmail:failure", task.getException());
                            Toast.makeText(Register.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                            alertD.dismiss();

                        }
                    }
                });
    }


    /**
     * Checks email, password, the terms box, name and location without stopping at the first
     * failure, so every empty field shows its error in one pass; the mobile field is optional.
     * Email format and password strength are left to Firebase, whose rejection appears as the
     * "Authentication failed." toast.
     */
    private boolean validateForm(){
        boolean valid = true;

        String email = mEmailField.getText().toString();
        if (TextUtils.isEmpty(email)) {
            mEmailField.setError("Required.");
            valid = false;
        } else {
            mEmailField.setError(null);
        }

        String password = mPasswordField.getText().toString();
        if (TextUtils.isEmpty(password)) {
            mPasswordField.setError("Required.");
            valid = false;
        } else {
            mPasswordField.setError(null);
        }

        if (!mTosCheckBox.isChecked()) {
            mTosCheckBox.setError("Required.");
            valid = false;
        }else{
            mTosCheckBox.setError(null);
        }

        String name = mUserName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            mUserName.setError("Required.");
            valid = false;
        } else {
            mUserName.setError(null);
        }

        String currentLocation = mCurrentLocation.getText().toString();
        if (TextUtils.isEmpty(currentLocation)) {
            mCurrentLocation.setError("Required.");
            valid = false;
        } else {
            mCurrentLocation.setError(null);
        }

        return valid;
    }

    /**
     * The new name becomes a top-level database key, so it must be non-empty, free of spaces, free
     * of the characters Realtime Database keys forbid, and unequal to any key already listed. For
     * example "My Cafe" fails on the space, "cafe.one" on the pattern, and an existing key on
     * getPosition.
     */
    private boolean validateCafeName(){
        boolean valid = true;
        String cafeName = mCafeName.getText().toString();
        if (TextUtils.isEmpty(cafeName)) {
            mCafeName.setError("Required.");
            valid = false;
        } else if (cafeName.contains(" ")) {
            mCafeName.setError("No Space Please!.");
            valid = false;
        } else if (cafeName.matches("(?s).*[.#$\\[\\]/\\p{Cntrl}].*")) {
            mCafeName.setError("No . # $ [ ] / Please!.");
            valid = false;
        } else if (arrayAdapterCafeteria.getPosition(cafeName) >= 0) {
            mCafeName.setError("Cafe Name Already Taken!.");
            valid = false;
        } else {
            mCafeName.setError(null);
        }

        return valid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // myRef may point at the chosen cafe by now; the cafes listener is on the root.
        FirebaseDatabase.getInstance().getReference().removeEventListener(CafesListener);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    /**
     * Builds a multi-path update under the chosen cafeteria: the user's profile fields and a
     * rights map in which only Customer is "T". updateChildren applies all paths together, so
     * either the whole record is written or none of it.
     */
    private void createUser() {

        // The current user is the account just created, since this runs only from the successful
        // auth callback.
        String userId = mAuth.getCurrentUser().getUid();

        Map<String, Object> UserObject = new HashMap<>();
        UserObject.put("Users/" + userId + "/Email", mEmailField.getText().toString());
        UserObject.put("Users/" + userId + "/Name", mUserName.getText().toString());
        UserObject.put("Users/" + userId + "/Location", mCurrentLocation.getText().toString());
        UserObject.put("Users/" + userId + "/Mobile", mMobileField.getText().toString());
        UserObject.put("Users/" + userId + "/Type", "User");
        UserObject.put("Users/" + userId + "/Rights/Cashier", "F");
        UserObject.put("Users/" + userId + "/Rights/Customer", "T");
        UserObject.put("Users/" + userId + "/Rights/Kitchen", "F");
        UserObject.put("Users/" + userId + "/Rights/Pickup", "F");
        UserObject.put("Users/" + userId + "/Rights/ManageUsers", "F");
        UserObject.put("Users/" + userId + "/Rights/ManageItems", "F");
        UserObject.put("Users/" + userId + "/Rights/Settings", "F");
        UserObject.put("Users/" + userId + "/Rights/OwnerStatistics", "F");
        UserObject.put("Users/" + userId + "/Rights/ManageStores", "F");
        UserObject.put("Users/" + userId + "/Rights/DineInn", "F");


        // On success the display name is set and NavDrawerMain opens as a new task with the old
        // one cleared, so Back cannot return to registration.
        myRef.updateChildren(UserObject, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    // The login just made has no record: it is deleted, which also signs it out.
                    mAuth.getCurrentUser().delete();
                    Toast.makeText(Register.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                updateProfile();
                Intent intent = new Intent(Register.this, NavDrawerMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

    }

    /**
     * Same user record as createUser, but typed Owner with every right "T", plus the cafeteria's
     * own data: expiry date, active flag, document counters, charge settings and a first store
     * named after the cafeteria. Everything goes in one updateChildren call relative to myRef,
     * which getMyref has pointed at the new cafeteria.
     */
    private void createSuperUser(){

        String userId = mAuth.getCurrentUser().getUid();

        Map<String, Object> SuperUserObject = new HashMap<>();
        SuperUserObject.put("Users/" + userId + "/Email", mEmailField.getText().toString());
        SuperUserObject.put("Users/" + userId + "/Name", mUserName.getText().toString());
        SuperUserObject.put("Users/" + userId + "/Location", mCurrentLocation.getText().toString());
        SuperUserObject.put("Users/" + userId + "/Mobile", mMobileField.getText().toString());
        SuperUserObject.put("Users/" + userId + "/Type", "Owner");
        SuperUserObject.put("Users/" + userId + "/Rights/Cashier", "T");
        SuperUserObject.put("Users/" + userId + "/Rights/Customer", "T");
        SuperUserObject.put("Users/" + userId + "/Rights/Kitchen", "T");
        SuperUserObject.put("Users/" + userId + "/Rights/Pickup", "T");
        SuperUserObject.put("Users/" + userId + "/Rights/ManageUsers", "T");
        SuperUserObject.put("Users/" + userId + "/Rights/ManageItems", "T");
        SuperUserObject.put("Users/" + userId + "/Rights/Settings", "T");
        SuperUserObject.put("Users/" + userId + "/Rights/OwnerStatistics", "T");
        SuperUserObject.put("Users/" + userId + "/Rights/ManageStores", "T");
        SuperUserObject.put("Users/" + userId + "/Rights/DineInn", "T");
        SuperUserObject.put("Users/" + userId + "/Language", "en");


        // currentDate comes from the same pattern, so parsing normally succeeds; on ParseException
        // only ExpiryDate is left out and the rest is still written.
        try {
            SuperUserObject.put("ExpiryDate", addMonths(currentDate,Subscriptionperiod));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SuperUserObject.put("Active", "T");
        // Order, payment and store sequences start at 1, the others at 0; Stores/0 is the store
        // written below.
        SuperUserObject.put("DocNumbers/CategorySequence", 0);
        SuperUserObject.put("DocNumbers/SubCategorySequence",0);
        SuperUserObject.put("DocNumbers/ItemSequence", 0);
        SuperUserObject.put("DocNumbers/OrderSequence",1);
        SuperUserObject.put("DocNumbers/PaymentSequence",1);
        SuperUserObject.put("DocNumbers/StoreSequence", 1);
        SuperUserObject.put("DocNumbers/FloorSequence", 0);
        SuperUserObject.put("DocNumbers/TableSequence", 0);
        SuperUserObject.put("ExtraCharges/Tax", 0);
        SuperUserObject.put("ExtraCharges/ServiceCharge", 0);
        SuperUserObject.put("ExtraCharges/CafeLogoUrl", 0);
        SuperUserObject.put("ExtraCharges/CurrencySymbol", "USD");
        SuperUserObject.put("ExtraCharges/RemoveKitchen", "F");
        SuperUserObject.put("ExtraCharges/RemoveDelivery", "F");
        SuperUserObject.put("ExtraCharges/RemoveKitchenStatus", "F");
        SuperUserObject.put("ExtraCharges/ManageStock", "F");
        SuperUserObject.put("ExtraCharges/EnableNegativeStock", "F");
        SuperUserObject.put("Stores/0/Name",mCafeName.getText().toString());

        myRef.updateChildren(SuperUserObject, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    // The login just made has no record: it is deleted, which also signs it out.
                    mAuth.getCurrentUser().delete();
                    Toast.makeText(Register.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Runs only after the whole record is written, so the display name is never set
                // for an account whose record failed.
                updateProfile();

                // The owner's record says "en", so the local UserLang preference is set to match
                // before the main screen opens.
                LoginActivity.setDefaults("UserLang", NewLang, getApplicationContext());
                Intent intent = new Intent(Register.this, NavDrawerMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Points myRef at a top-level node named by the typed cafe name and saves that name locally;
     * validateCafeName has already required it to be a legal, unused key.
     */
    private void getMyref(){
        myRef= FirebaseDatabase.getInstance().getReference().child(mCafeName.getText().toString());
        LoginActivity.setDefaults("CafeName", mCafeName.getText().toString(), getApplicationContext());
    }

    /**
     * Builds a fresh dialog around a WebView that loads the privacy policy page; MyBrowser keeps
     * links inside that WebView.
     */
    public  void ShowPolicy(View v){

        LayoutInflater inflater = LayoutInflater.from(Register.this);
        View subView = inflater.inflate(R.layout.privacy, null);

        final AlertDialog privacyPolicyDialog = new AlertDialog.Builder(Register.this).create();
        privacyPolicyDialog.setView(subView);

        WebView mPolicyWebView = subView.findViewById(R.id.privacyPolicy_text);
        mPolicyWebView.setWebViewClient(new MyBrowser());
        Button mDismissButton = subView.findViewById(R.id.dismiss_privacy);

        mPolicyWebView.getSettings().setLoadsImagesAutomatically(true);
        mPolicyWebView.getSettings().setJavaScriptEnabled(true);
        mPolicyWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mPolicyWebView.loadUrl("https://app.example/privacy-policy/");

        PrivacyPolicy.child("PrivacyPolicy").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide() only makes this dialog invisible; a later tap builds a new dialog and
                // WebView.
                privacyPolicyDialog.hide();
            }
        });

        privacyPolicyDialog.setView(subView);
        privacyPolicyDialog.show();
    }

    /**
     * Loading the URL itself and returning true keeps every link navigation inside the WebView
     * instead of handing it to another app.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Same dialog and WebView setup as ShowPolicy, loading the terms and conditions page instead.
     */
    public  void ShowTerms(View v){

        LayoutInflater inflater = LayoutInflater.from(Register.this);
        View subView = inflater.inflate(R.layout.privacy, null);

        final AlertDialog termDialog = new AlertDialog.Builder(Register.this).create();
        termDialog.setView(subView);

        WebView mPolicyWebView = subView.findViewById(R.id.privacyPolicy_text);
        Button mDismissButton = subView.findViewById(R.id.dismiss_privacy);

        mPolicyWebView.setWebViewClient(new MyBrowser());
        mPolicyWebView.getSettings().setLoadsImagesAutomatically(true);
        mPolicyWebView.getSettings().setJavaScriptEnabled(true);
        mPolicyWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mPolicyWebView.loadUrl("https://app.example/terms-and-conditions/");

        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termDialog.hide();

            }
        });

        termDialog.setView(subView);
        termDialog.show();


    }

    /**
     * Copies the typed user name into the auth account's display name. The result is only logged,
     * so a failure leaves the database record in place and navigation still goes ahead.
     */
    private void updateProfile() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                .setDisplayName(mUserName.getText().toString())
                .build();

        user.updateProfile(profileUpdates)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "User profile updated.");
                        }
                    }
                });
    }

    /**
     * Shifts a dd-MM-yyyy date by period days: it parses the string, adds to DAY_OF_YEAR through
     * Calendar so month and year boundaries roll over, and formats the result back. With period -1
     * the first day of a month becomes the last day of the month before.
     */
    public String addMonths(String dateInString,int period) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Date date = sdf.parse(dateInString);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR,period);
        Date subMonth = cal.getTime();

        sdf.format(subMonth);
        System.out.println(sdf.format(subMonth));

        return sdf.format(subMonth);
    }


    /**
     * commit writes synchronously, so the value is stored before this returns.
     */
    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns null when the key was never stored.
     */
    public static String getDefaults(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, null);
    }

    /**
     * True when the system reports an active network; it does not test that the database can be
     * reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Rewrites the resource configuration with the given language, so strings loaded afterwards,
     * such as the title and the layout, use it; onConfigurationChanged is then called directly so
     * the activity sees the new configuration. setLocale exists from API 17, and older versions
     * set the public locale field instead.
     */
    private void SetAppLocale(String localeCode) {
        Resources resources = getResources();

        DisplayMetrics dm = resources.getDisplayMetrics();

        Configuration config = resources.getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(new Locale(localeCode.toLowerCase()));
        } else {
            config.locale = new Locale(localeCode.toLowerCase());
        }

        resources.updateConfiguration(config, dm);

        onConfigurationChanged(config);
    }


}

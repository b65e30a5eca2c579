/*
 * Shows and edits the rights of one user as on/off switches. onCreate takes the user's key from
 * the "mUserKey" extra and points RightRef at <cafe>/Users/<key>/Rights. It listens for value
 * changes there, and each change turns on the switches whose right is "T". Each switch writes "T"
 * or "F" to its own child when toggled, so edits reach the database at once with no save step. The
 * value listener is removed in onDestroy, and Done simply goes back.
 */
package com.melvorio.cafeteria.ManageUsers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

public class UserRights extends AppCompatActivity
{

    /**
     * Key of the user being edited, taken from the "mUserKey" extra that ManageUsers sends; it is
     * the last variable segment of RightRef's path.
     */
    private String mkey;
    private SwitchMaterial mCustomer;
    private SwitchMaterial mCashier;
    private SwitchMaterial mManageItems;
    private SwitchMaterial mKitchen;
    private SwitchMaterial mPickup;
    private SwitchMaterial mSettings;
    private SwitchMaterial mManageUsers;
    private SwitchMaterial mOwnerStatistics;
    private SwitchMaterial mManageStores;
    private SwitchMaterial mDineInn;
    private Spinner userrightsSpinner;


    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    private DatabaseReference RightRef = database.getReference();

    /**
     * Each x field holds the last string read for one right, "T" or "F" as New writes them.
     */
    private String xCustomer;
    private String xCashier;
    private String xKitchen;
    private String xManageItems;
    private String xPickup;
    private String xSettings;
    private String xManageUsers;
    private String xOwnerStatistics;
    /**
     * Given "F" up front because the reads of these two rights below can leave the fields
     * unassigned.
     */
    private String xManageStores = "F";
    private String xDineInn = "F";
    /**
     * Kept in a field so onDestroy can remove exactly this listener.
     */
    private ValueEventListener rightsListener;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_rights);

        if(getIntent().getExtras() != null)
        {
            mkey = getIntent().getStringExtra("mUserKey");
        }


        String getReferance = LoginActivity.getDefaults("CafeName",this);
        // The title joins the cafe name and a string resource, e.g. "Cafe1 - " followed by that
        // resource's text.
        setTitle(getReferance + " - "+ getString(R.string.ManageUsersRight));

        RightRef = database.getReference().child(getReferance).child("Users").child(mkey).child("Rights");

        // addValueEventListener delivers the current Rights node first and then every later
        // change, including the writes made by this screen's own switches.
        RightRef.addValueEventListener(rightsListener = new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {

                // Cashier is cast rather than converted with toString; for a stored text value
                // both give the same string.
                xCashier = (String) dataSnapshot.child("Cashier").getValue();
                // These rights must be present, because getValue() returns null for an absent
                // child and toString is called on the result directly.
                xCustomer = dataSnapshot.child("Customer").getValue().toString();
                xManageItems = dataSnapshot.child("ManageItems").getValue().toString();
                xKitchen = dataSnapshot.child("Kitchen").getValue().toString();
                xPickup = dataSnapshot.child("Pickup").getValue().toString();
                xSettings = dataSnapshot.child("Settings").getValue().toString();
                xManageUsers = dataSnapshot.child("ManageUsers").getValue().toString();
                xOwnerStatistics = dataSnapshot.child("OwnerStatistics").getValue().toString();

                // Older user records may lack these rights; keep the "F" default then
                try
                {
                    xManageStores = dataSnapshot.child("ManageStores").getValue().toString();
                }
                catch (NullPointerException e){

                }
                try
                {
                    xDineInn = dataSnapshot.child("DineInn").getValue().toString();
                }
                catch (NullPointerException e){

                }

                Log.v("xChasier","same" + xCashier);

                // A switch is only ever checked here: a right that reads "F" leaves its switch as
                // it was, so a switch checked by an earlier update stays on. Checking a switch
                // fires its change listener below, which writes "T" back to the same child and
                // triggers this callback again.
                if( xCustomer.equals("T") )
                {mCustomer.setChecked(true);}

                if( xCashier.equals("T") )
                {mCashier.setChecked(true);}

                if( xManageItems.equals("T") )
                {mManageItems.setChecked(true);}

                if( xKitchen.equals("T") )
                {mKitchen.setChecked(true);}

                if( xPickup.equals("T") )
                {mPickup.setChecked(true);}

                if( xSettings.equals("T") )
                {mSettings.setChecked(true);}

                if( xManageUsers.equals("T") )
                {mManageUsers.setChecked(true);}

                if( xOwnerStatistics.equals("T") )
                {mOwnerStatistics.setChecked(true);}

                if( xManageStores.equals("T") )
                {mManageStores.setChecked(true);}

                if( xDineInn.equals("T") )
                {mDineInn.setChecked(true);}


            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // The value callback above uses these switch fields, so it relies on being delivered after
        // these assignments, once onCreate has returned.
        mCustomer = findViewById(R.id.CustomerRight);
        mCashier = findViewById(R.id.CashierRight);
        mManageItems = findViewById(R.id.ManageItemsRight);
        mKitchen = findViewById(R.id.KitchenRight);
        mPickup = findViewById(R.id.PickupRight);
        mSettings = findViewById(R.id.SettingsRight);
        mManageUsers = findViewById(R.id.ManageUsersRight);
        // The switch with id CheckOwnerReports controls the OwnerStatistics right.
        mOwnerStatistics = findViewById(R.id.CheckOwnerReports);
        mManageStores = findViewById(R.id.ManageStores);
        mDineInn = findViewById(R.id.DineInn);

        // Each listener maps isChecked to "T" or "F" under its own child. For example, turning
        // Kitchen on writes "T" to .../Rights/Kitchen, which then fires the value listener again
        // with the new data.
        mCustomer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                if(isChecked)
                {
                    RightRef.child("Customer").setValue("T");
                }
                else
                {
                    RightRef.child("Customer").setValue("F");
                }
            }
        });

        mCashier.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                if(isChecked)
                {
                    RightRef.child("Cashier").setValue("T");
                }
                else
                {
                    RightRef.child("Cashier").setValue("F");
                }
            }
        });

        mManageItems.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                if(isChecked)
                {
                    RightRef.child("ManageItems").setValue("T");
                }
                else
                {
                    RightRef.child("ManageItems").setValue("F");
                }
            }
        });

        mKitchen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                if(isChecked)
                {
                    RightRef.child("Kitchen").setValue("T");
                }
                else
                {
                    RightRef.child("Kitchen").setValue("F");
                }
            }
        });

        mPickup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                if(isChecked)
                {
                    RightRef.child("Pickup").setValue("T");
                }
                else
                {
                    RightRef.child("Pickup").setValue("F");
                }
            }
        });

        mSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                if(isChecked)
                {
                    RightRef.child("Settings").setValue("T");
                }
                else
                {
                    RightRef.child("Settings").setValue("F");
                }
            }
        });

        mManageUsers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                if(isChecked)
                {
                    RightRef.child("ManageUsers").setValue("T");
                }
                else
                {
                    RightRef.child("ManageUsers").setValue("F");
                }
            }
        });

        mOwnerStatistics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                if(isChecked)
                {
                    RightRef.child("OwnerStatistics").setValue("T");
                }
                else
                {
                    RightRef.child("OwnerStatistics").setValue("F");
                }
            }
        });

        mManageStores.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                if(isChecked)
                {
                    RightRef.child("ManageStores").setValue("T");
                }
                else
                {
                    RightRef.child("ManageStores").setValue("F");
                }
            }
        });

        mDineInn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                if(isChecked)
                {
                    RightRef.child("DineInn").setValue("T");
                }
                else
                {
                    RightRef.child("DineInn").setValue("F");
                }
            }
        });






    }

    @Override
    protected void onDestroy() {
        // Stops updates from reaching the switches once the screen is destroyed, using the same
        // listener instance that onCreate registered.
        RightRef.removeEventListener(rightsListener);
        super.onDestroy();
    }

    /**
     * Public with a single View parameter, which is the signature an android:onClick attribute in
     * a layout requires.
     */
    public void Done(View view)
    {
        onBackPressed();
    }

    /**
     * Same up-navigation rule as in New: the parent class comes from the "ParentClassSource"
     * extra, and the method returns null if that class is not found.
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

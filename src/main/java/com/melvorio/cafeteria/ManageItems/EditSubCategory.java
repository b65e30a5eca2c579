/*
 * Lets the user edit one subcategory's name, description and parent category, starting from values
 * passed as extras in the launching Intent. onCreate fills the text fields and points
 * SubCategoryRef at that subcategory's node under the cafe name from LoginActivity.getDefaults. It
 * then streams the cafe's Categories into the spinner, reselecting the passed category ID as
 * entries arrive. Choosing a spinner entry stores its ID in NewCatID. Save checks for a network,
 * then validates the form, then writes Name, Description and CatID and leaves with onBackPressed.
 */
package com.melvorio.cafeteria.ManageItems;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterNameAndID;
import com.melvorio.cafeteria.ArrayLists.ArrayListNameAndID;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class EditSubCategory extends  AppCompatActivity{

    private EditText cSubCategoryName,cSubCateogoryDesc,ckey;
    private Button cSave,cCancle;
    private String mkey;
    private String mSubCategoryname;
    private String mSubCategoryDescription,mSubCategoryCatID;
    /**
     * Set only by the spinner's selection listener; update() writes it unchanged as the
     * subcategory's CatID.
     */
    private String NewCatID;
    private Spinner mCategorySpinner;


    //FireBase Instance
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    /**
     * Both references start at the database root and are replaced in onCreate by cafe-scoped
     * paths; update() relies on SubCategoryRef having been narrowed to the subcategory first.
     */
    private DatabaseReference SubCategoryRef = database.getReference();
    private DatabaseReference CategoryRef = database.getReference();


    /**
     * Backs the spinner and is also checked by validateForm, where an empty adapter means no
     * category has loaded to choose from.
     */
    private ArrayAdapterNameAndID arrayAdapterCategory;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_sub_category);

        // The extras are read only when the Intent carries any; mkey then becomes a path segment
        // for SubCategoryRef below.
        if (getIntent().getExtras()!=null){
            mkey=getIntent().getStringExtra("mSubCategoryKey");
            mSubCategoryname=getIntent().getStringExtra("mSubCategoryname");
            mSubCategoryDescription=getIntent().getStringExtra("mSubCategoryDescription");
            mSubCategoryCatID=getIntent().getStringExtra("mSubCategoryCatID");
            Log.v("catname",mkey+"-"+mSubCategoryCatID+mSubCategoryname);
        }

        cSubCategoryName=findViewById(R.id.Subcategory);
        cSubCateogoryDesc=findViewById(R.id.Subcategorydescription);
        mCategorySpinner=findViewById(R.id.CategoryName);
        cSave=findViewById(R.id.Save);
        cCancle=findViewById(R.id.Cancel);

        cSubCateogoryDesc.setText(mSubCategoryDescription);
        cSubCategoryName.setText(mSubCategoryname);

        //Firebase Getting Reference of SubCategory and Categories
        String CafeName= LoginActivity.getDefaults("CafeName",this);
        // Resolves to <CafeName>/SubCategories/<mkey> for writes and <CafeName>/Categories for the
        // spinner's list.
        SubCategoryRef=database.getReference().child(CafeName).child("SubCategories").child(mkey);
        CategoryRef=database.getReference().child(CafeName).child("Categories");

        final ArrayList<ArrayListNameAndID> CategoryName=new ArrayList<>();
        arrayAdapterCategory = new ArrayAdapterNameAndID(this,
                R.layout.listnameid, CategoryName);
        mCategorySpinner.setAdapter(arrayAdapterCategory);
        // onChildAdded runs once for each existing category and again for each one added later;
        // changes, removals and moves are not reflected in the spinner.
        CategoryRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildKey) {
                String mCategoryName=dataSnapshot.child("Name").getValue().toString();
                String mCategoryID=dataSnapshot.getKey();
                Log.v("any0",mCategoryName+" catid"+mCategoryID);
                CategoryName.add(new ArrayListNameAndID(mCategoryID,mCategoryName));
                arrayAdapterCategory.notifyDataSetChanged();
                // The scan reruns after every addition, so the spinner moves to the subcategory's
                // current category once that one arrives; e.g. if it is the third added, the first
                // two calls find no match and the third selects index 2.
                for(int i = 0; i< CategoryName.size(); i++) {
                    if (CategoryName.get(i).getmID().equals(mSubCategoryCatID)) {
                        mCategorySpinner.setSelection(i);
                        Log.v("Indexof", String.valueOf(i) + mSubCategoryCatID);
                        break;
                    }
                }

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildKey) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildKey) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Any change of selection, including the programmatic setSelection above, lands
                // here, so NewCatID follows whatever entry the spinner shows.
                NewCatID = arrayAdapterCategory.getItem(position).getmID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        cSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSave();
            }
        });
        cCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCancle();
            }
        });
    }
    public void mCancle(){
        onBackPressed();
    }
    /**
     * The network check runs before validation, and either failure returns before anything is
     * written.
     */
    public void mSave(){
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "No Internet Connection!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!validateForm()) {
            return;
        }
        update();
    }
    /**
     * The three fields are written with separate setValue calls; the toast and onBackPressed run
     * straight away without waiting for the writes to finish.
     */
    private void update(){
        SubCategoryRef.child("Name").setValue(cSubCategoryName.getText().toString());
        SubCategoryRef.child("Description").setValue(cSubCateogoryDesc.getText().toString());
        SubCategoryRef.child("CatID").setValue(NewCatID);

        Toast.makeText(EditSubCategory.this,"SubCategory Updated!",Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    /**
     * Returns true whenever the system reports an active network, whatever its connection state.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null;
    }

    /**
     * Every check runs even after one fails, so all empty fields show their "Required." marker at
     * once.
     */
    private boolean validateForm() {
        boolean valid = true;

        String SubCatName = cSubCategoryName.getText().toString();
        if (TextUtils.isEmpty(SubCatName)) {
            cSubCategoryName.setError("Required.");
            valid = false;
        } else {
            cSubCategoryName.setError(null);
        }

        String SubCatDesc = cSubCateogoryDesc.getText().toString();
        if (TextUtils.isEmpty(SubCatDesc)) {
            cSubCateogoryDesc.setError("Required.");
            valid = false;
        } else {
            cSubCateogoryDesc.setError(null);
        }
        if(arrayAdapterCategory.isEmpty()){
            Toast.makeText(getApplicationContext(), getString(R.string.errorMainCategory), Toast.LENGTH_SHORT).show();
            valid=false;
        }
        return valid;
    }

    /**
     * The Up target comes from the class name in the "ParentClassSource" extra; if no class has
     * that name, the exception is printed and null is returned.
     */
    @Override
    public Intent getParentActivityIntent() {
        Intent intent = null;
        String ParentClassSource=getIntent().getStringExtra("ParentClassSource");
        try {
            intent = new Intent(this, Class.forName(ParentClassSource));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return intent;
    }

    @Override
    public void setTitle(CharSequence title) {

        super.setTitle(title);
    }
}

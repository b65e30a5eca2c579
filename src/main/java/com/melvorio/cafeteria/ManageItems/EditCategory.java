/*
 * Edits the name and description of one category of the current cafe. onCreate fills both fields
 * from intent extras and points CategoryRef at Categories/<key> under the "CafeName" value stored
 * through LoginActivity. Save checks for a network, validates both fields, writes them and returns
 * to the previous screen. Up navigation goes to the class named in the "ParentClassSource" extra.
 */
package com.melvorio.cafeteria.ManageItems;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

public class EditCategory extends AppCompatActivity {

    private EditText cCateogoryDesc;
    private EditText cCategoryName;
    private EditText ckey;
    private Spinner userrightsSpinner;

    private Button cSave;
    private Button cCancle;

    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    private DatabaseReference CategoryRef = database.getReference();

    private String mkey;
    private String mCategoryname;
    private String mCategoryDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editcategory);

        // mkey is the category key and forms the last path segment below, so the screen must be
        // opened with the "mCategoryKey" extra.
        if (getIntent().getExtras() != null) {
            mkey = getIntent().getStringExtra("mCategoryKey");
            mCategoryname = getIntent().getStringExtra("mCategoryname");
            mCategoryDescription = getIntent().getStringExtra("mCategoryDescription");
        }

        cCategoryName = findViewById(R.id.category);
        cCateogoryDesc = findViewById(R.id.categorydescription);
        cSave = findViewById(R.id.Save);
        cCancle = findViewById(R.id.Cancel);

        cCateogoryDesc.setText(mCategoryDescription);
        cCategoryName.setText(mCategoryname);

        String getReferance = LoginActivity.getDefaults("CafeName", this);
        CategoryRef = database.getReference().child(getReferance).child("Categories").child(mkey);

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

    }   //  {} end of main OnCreate

    public void mCancle() {
        onBackPressed();
    }

    public void mSave() {
        // Without an active network the form is neither validated nor written.
        if (!isNetworkAvailable()) {
            Toast.makeText(EditCategory.this, "No Internet Connection!", Toast.LENGTH_SHORT).show();
        } else {
            if(!validateForm()){
                return;
            }
            update();
        }
    }

    private void update(){

        // The two fields are written with separate setValue calls and no completion listener. The
        // toast and the return to the previous screen happen before either write is confirmed.
        CategoryRef.child("Name").setValue(cCategoryName.getText().toString());
        CategoryRef.child("Description").setValue(cCateogoryDesc.getText().toString());
        Toast.makeText(EditCategory.this, "Category Updated!", Toast.LENGTH_SHORT).show();
        onBackPressed();

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    private boolean validateForm() {
        // Both fields are checked even if the first fails, so each empty field shows its own
        // error.
        Boolean valid = true;

        String mCategoryName = cCategoryName.getText().toString();
        if (TextUtils.isEmpty(mCategoryName)) {
            cCategoryName.setError("Required.");
            valid = false;
        } else {
            cCategoryName.setError(null);
        }

        String mCategoryDesc = cCateogoryDesc.getText().toString();
        if (TextUtils.isEmpty(mCategoryDesc)) {
            cCateogoryDesc.setError("Required.");
            valid = false;
        } else {
            cCateogoryDesc.setError(null);
        }

        return valid;
    }

    @Override
    public Intent getParentActivityIntent() {
        // The "ParentClassSource" extra holds a fully qualified class name. If no class has that
        // name, the exception is printed and the method returns null.
        String parentActivityString = getIntent().getStringExtra("ParentClassSource");

        Intent ParentIntent = null;
        try {
            ParentIntent = new Intent(this, Class.forName(parentActivityString));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return ParentIntent;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

    }   //  {} end of setTitle


}   //  {} end of main Class

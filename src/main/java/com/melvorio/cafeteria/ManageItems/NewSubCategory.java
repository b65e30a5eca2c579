/*
 * Lets a cafe user add a sub-category under one of the cafe's categories in Firebase Realtime
 * Database. onCreate wires three asynchronous pieces that share fields: a value listener on the
 * cafe's SubCategorySequence that picks the next sub-category node, a child listener on Categories
 * that fills the spinner, and a spinner selection that sets CatID. The button checks the form and
 * writes Name, CatID and Description to the chosen node. It then stores the advanced sequence so
 * the listener moves on to the next id. A click before the sequence listener has delivered once
 * writes nothing.
 */
package com.melvorio.cafeteria.ManageItems;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterNameAndID;
import com.melvorio.cafeteria.ArrayLists.ArrayListNameAndID;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewSubCategory extends AppCompatActivity{
    private EditText mSubCatName,mSubCatDescription;
    private Spinner mCategorySpinner;
    /**
     * SubCatRef is null until the sequence listener first runs, then points at
     * SubCategories/<current sequence>; CounterRef is the cafe's DocNumbers node that holds the
     * sequences.
     */
    DatabaseReference SubCatRef,CounterRef;
    private ArrayAdapterNameAndID arrayAdapterCategory;
    /**
     * One past the id SubCatRef points to; the button writes it back as the new sequence. Example:
     * a stored sequence of "4" gives SubCatRef .../SubCategories/4 and Counter 5.
     */
    private int Counter;
    /**
     * Category key picked in the spinner, stored as an int on the sub-category; it keeps Java's
     * default of 0 until a selection is made.
     */
    private int CatID;

    /**
     * Holds the same value as CatID after each selection.
     */
    public int resPostion;

    private Button addSubcategory;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    DatabaseReference myRef = database.getReference();

    private TextView FilePathLocation;
    private ImageButton mItemImage;
    private ImageView mPreview;
    private static final int Gallary_Intent = 2;
    private String ItemImageUrl,filePath;
    String getReferance;
    private StorageReference mStorage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sub_category);
        mSubCatName=findViewById(R.id.maincategory);
        mSubCatDescription=findViewById(R.id.subcategorydescription);

        // The cafe name is the top-level key for every path below, in both the database and
        // storage.
        getReferance= LoginActivity.getDefaults("CafeName",getBaseContext());
        CounterRef = database.getReference().child(getReferance).child("DocNumbers");
        // The current sequence value is the id of the next sub-category; the counter then holds the following one.
        // A missing sequence node counts as "0", so the first sub-category gets id 0.
        CounterRef.child("SubCategorySequence").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Object value = dataSnapshot.getValue();
                String numbers = value != null ? value.toString() : "0";
                if (numbers != null) {
                    // Integer.valueOf throws if the stored sequence is not a whole number.
                    Counter=Integer.valueOf(numbers);
                    SubCatRef = database.getReference().child(getReferance).child("SubCategories").child(String.valueOf(Counter));
                    // Image path tied to the same id, SubCategoriesImage/<id>.png.
                    mStorage= FirebaseStorage.getInstance().getReference().child(getReferance).child("SubCategoriesImage").child(String.valueOf(Counter)+".png");

                    // After the increment, Counter is the value to store once this id has been
                    // used.
                    Counter++;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        addSubcategory =findViewById(R.id.addSubcategory);
        // This replaces the view found earlier for mSubCatName, so validation and the write both
        // read the Subcategory field.
        mSubCatName=findViewById(R.id.Subcategory);

        addSubcategory.setVisibility(View.VISIBLE);
        mCategorySpinner =findViewById(R.id.CategoryName);
        ArrayList<ArrayListNameAndID> CategoryName = new ArrayList<>();
        // The adapter shares the CategoryName list, so items the listener below adds to that list
        // show up after notifyDataSetChanged.
        arrayAdapterCategory= new ArrayAdapterNameAndID(NewSubCategory.this, R.layout.listnameid, CategoryName);
        mCategorySpinner.setAdapter(arrayAdapterCategory);

        myRef= database.getReference().child(getReferance).child("Categories") ;
        // onChildAdded fires once for every existing category and again for each one added later;
        // changes and removals are not passed on to the spinner.
        myRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Each category node is read for a Name child, and its key is kept as the item's
                // ID.
                String CatName = dataSnapshot.child("Name").getValue().toString();
                String CatID = dataSnapshot.getKey();
                Log.v("any0",CatName+" catid"+CatID);
                CategoryName.add(new ArrayListNameAndID(CatID, CatName));
                arrayAdapterCategory.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Category keys are the numeric ids Tab1Fragment writes, so key "3" becomes CatID
                // 3; a key that is not a number would make Integer.valueOf throw.
                resPostion = Integer.valueOf(arrayAdapterCategory.getItem(position).getmID());
                CatID=resPostion;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        addSubcategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validateForm()) {
                    return;
                }
                // Until the sequence listener has delivered there is no sub-category id to write to.
                if (SubCatRef == null) {
                    Toast.makeText(NewSubCategory.this, getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                    return;
                }
                // updateChildren merges these three children into the node and leaves any other
                // children already under it.
                Map update = new HashMap();
                update.put("Name", mSubCatName.getText().toString());
                update.put("CatID",CatID);
                update.put("Description", mSubCatDescription.getText().toString());
                SubCatRef.updateChildren(update, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        // A refused write shows its error, not the success message.
                        if (databaseError != null) {
                            Toast.makeText(NewSubCategory.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(NewSubCategory.this, "Sub-Category Created !", Toast.LENGTH_SHORT).show();
                    }
                });
                // The fields are cleared as soon as the write starts, before its completion
                // callback, so the result toast can arrive after the form is already empty.
                mSubCatName.setText(null);
                mSubCatDescription.setText(null);
                // Storing the incremented counter as a string (for example "5" after writing node
                // 4) makes the sequence listener fire again. That call points SubCatRef at the
                // next node before another click can use it.
                CounterRef.child("SubCategorySequence").setValue(String.valueOf(Counter));
                addSubcategory.setVisibility(View.VISIBLE);
            }
        });

    }
    private boolean validateForm() {
        boolean valid = true;

        String SubCatName =mSubCatName.getText().toString();
        if (TextUtils.isEmpty(SubCatName)) {
            mSubCatName.setError(getString(R.string.error_field_required));
            valid = false;
        } else {
            mSubCatName.setError(null);
        }

        String SubCatDesc = mSubCatDescription.getText().toString();
        if (TextUtils.isEmpty(SubCatDesc)) {
            mSubCatDescription.setError(getString(R.string.error_field_required));
            valid = false;
        } else {
            mSubCatDescription.setError(null);
        }

        // With no categories loaded there is no CatID to attach, so the form is refused.
        if (arrayAdapterCategory.isEmpty()) {
            Toast.makeText(getApplicationContext(),getString(R.string.errorMainCategory), Toast.LENGTH_SHORT).show();
            valid = false;
        }

        return valid;
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 into a byte stream, inserts the bitmap into the
     * device's MediaStore images under the title "Title", and parses the returned path into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


    // The parent activity is passed in by class name from the calling screen.
    @Override
    public Intent getParentActivityIntent() {
        Intent intent = null;
        String ClassName=  getIntent().getStringExtra("ParentClassSource");
        try {
            intent = new Intent(this, Class.forName(ClassName));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Returns null when the named class cannot be loaded, because the exception is only
        // printed.
        return intent;
    }
}

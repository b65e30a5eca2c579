/*
 * Lets a cafe manager create a sub-category under one of the cafe's categories. Every database
 * path sits under the cafe name read from LoginActivity's stored defaults. A value listener on
 * DocNumbers/SubCategorySequence keeps SubCatRef pointed at the next free number. A child listener
 * on Categories fills the category spinner with names, while a parallel list keeps their integer
 * keys. On save, the typed name, the description and the chosen category key are merged into
 * SubCatRef, and the raised counter is written back, which fires the sequence listener again and
 * moves SubCatRef on. Both listeners are detached when the view is destroyed.
 */
package com.melvorio.cafeteria.ManageItems;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Tab2Fragment extends Fragment {
    private static final String TAG = "Tab2Fragment";
    /**
     * Holds one more than the number SubCatRef points at; the save button writes it back as the
     * new sequence value.
     */
    private int Counter;
    private String ItemImageUrl;
    private ImageView mPreview;
    private EditText mSubCatName;
    private EditText mSubCatDescription;
    private ArrayAdapter<String> arrayAdapterCategory;
    private Spinner mCategorySpinner;
    /**
     * Key of the category chosen in the spinner, saved as CatID; it stays 0 until a selection
     * arrives.
     */
    private int CatID;
    /**
     * Spinner position of the last selection, used as the index into the category key list.
     */
    public int resPostion;
    private Button addSubcategory;

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    DatabaseReference myRef = database.getReference();
    /**
     * CounterRef is DocNumbers under the cafe. SubCatRef is SubCategories/<n> for the reserved
     * number and is null until the sequence listener first fires, which the save button checks.
     */
    DatabaseReference CounterRef, SubCatRef;
    /**
     * Kept so onDestroyView can detach exactly the listeners this view registered.
     */
    private ValueEventListener sequenceListener;
    private ChildEventListener categoriesListener;


    private StorageReference mStorage;
    private static final int Gallary_Intent = 2;
    private ImageButton mItemImage;
    private TextView FilePathLocation;
    private String filePath;
    String getReferance;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab2_fragment, container, false);
        mSubCatName = view.findViewById(R.id.maincategory);
        mSubCatDescription = view.findViewById(R.id.subcategorydescription);


        // Every path below is rooted at this cafe name, so it must already be stored when this
        // view is built.
        getReferance = LoginActivity.getDefaults("CafeName", getContext());
        CounterRef = database.getReference().child(getReferance).child("DocNumbers");
        // Reserve the next sub-category number and point the DB/storage references at it
        sequenceListener = CounterRef.child("SubCategorySequence").addValueEventListener(new ValueEventListener() {
            // Runs once on attach and again on every change, so after a save writes the new
            // sequence this callback moves SubCatRef and mStorage to the following number.
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A cafe without SubCategorySequence yet starts at 0, as Register writes it.
                Object CountValue = dataSnapshot.exists() ? dataSnapshot.getValue() : "0";
                if (CountValue != null) {
                    String CountString = CountValue.toString();
                    // The sequence is written back as a string, so toString comes first;
                    // Integer.valueOf throws NumberFormatException if the stored text is not a
                    // plain integer.
                    Counter = Integer.valueOf(CountString);
                    SubCatRef = database.getReference().child(getReferance).child("SubCategories").child(String.valueOf(Counter));
                    mStorage = FirebaseStorage.getInstance().getReference().child(getReferance).child("SubCategoriesImage").child(String.valueOf(Counter) + ".png");
                    // SubCatRef now points at the reserved number and Counter holds the one after
                    // it. For example, a stored "7" targets SubCategories/7 and 7.png and leaves
                    // Counter at 8.
                    Counter = Counter + 1;
                }
            }

            // A cancelled read leaves SubCatRef as it was, so if it never fired the save button
            // keeps returning early.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addSubcategory = getView().findViewById(R.id.addSubcategory);
        // Replaces the field set in onCreateView; validateForm and the save both read this
        // Subcategory view.
        mSubCatName = getView().findViewById(R.id.Subcategory);
        addSubcategory.setVisibility(View.VISIBLE);


        mCategorySpinner = getView().findViewById(R.id.CategoryName);
        // Parallel lists: CategoryName feeds the adapter and CategoryKeys holds the key at the
        // same index, which the selection handler relies on.
        final ArrayList<String> CategoryName = new ArrayList<>();
        final ArrayList<Integer> CategoryKeys = new ArrayList<>();
        arrayAdapterCategory = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, CategoryName);
        mCategorySpinner.setAdapter(arrayAdapterCategory);
        // myRef is repointed at Categories here, and this is the reference onDestroyView detaches
        // from.
        myRef = database.getReference().child(getReferance).child("Categories");
        categoriesListener = myRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Every category child must have a Name, or this throws. The key must parse as an
                // int. Names and keys are appended in arrival order, at the same index.
                String value = dataSnapshot.child("Name").getValue().toString();

                int key = Integer.valueOf(dataSnapshot.getKey());
                Log.v("any0", value + " catid" + key);
                CategoryName.add(value);
                CategoryKeys.add(key);
                // Refreshing the adapter lets the spinner show each category as it arrives.
                arrayAdapterCategory.notifyDataSetChanged();
            }

            // Renames, removals and moves are not reflected, so the two lists only grow while the
            // view lives.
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
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {


                // ArrayAdapter.getItemId returns the position, so CatID is the key at the spinner
                // index.
                resPostion = (int) arrayAdapterCategory.getItemId(position);
                CatID = CategoryKeys.get(resPostion);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        addSubcategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SubCatRef is set once the sequence listener has delivered.
                if (!validateForm() || SubCatRef == null) {
                    return;
                }
                // updateChildren merges these three keys into the record rather than replacing the
                // whole node.
                final Map<String, Object> update = new HashMap<>();
                update.put("Name", mSubCatName.getText().toString());
                update.put("CatID", CatID);
                update.put("Description", mSubCatDescription.getText().toString());

                // The result is reported by toast; the form is cleared and the sequence raised
                // below without waiting for this write to finish.
                SubCatRef.updateChildren(update, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError != null) {
                            Toast.makeText(v.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(v.getContext(), "Sub-Category Created !", Toast.LENGTH_SHORT).show();
                    }
                });
                mSubCatName.setText(null);
                mSubCatDescription.setText(null);
                // Writing the raised counter as a string fires the sequence listener, which moves
                // SubCatRef to this number for the next save. For example, after targeting
                // SubCategories/7 this writes "8".
                CounterRef.child("SubCategorySequence").setValue(String.valueOf(Counter));
                addSubcategory.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new child reference on the same path is enough to detach, since the database matches
        // listeners by path and listener object.
        CounterRef.child("SubCategorySequence").removeEventListener(sequenceListener);
        myRef.removeEventListener(categoriesListener);
    }

    /**
     * Checks both fields without stopping at the first, so each empty field shows its own Required
     * error and a filled one has its error cleared.
     */
    private boolean validateForm() {
        boolean valid = true;

        String SubCatName = mSubCatName.getText().toString();
        if (TextUtils.isEmpty(SubCatName)) {
            mSubCatName.setError("Required.");
            valid = false;
        } else {
            mSubCatName.setError(null);
        }
        String SubCatDesc = mSubCatDescription.getText().toString();
        if (TextUtils.isEmpty(SubCatDesc)) {
            mSubCatDescription.setError("Required.");
            valid = false;
        } else {
            mSubCatDescription.setError(null);
        }


        return valid;
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }
}

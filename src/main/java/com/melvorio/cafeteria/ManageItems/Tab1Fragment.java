/*
 * A fragment form that adds a top-level category for the current cafe in Firebase Realtime
 * Database. onCreateView attaches a value listener to the cafe's CategorySequence, which points
 * CatRef at Categories/<sequence> and keeps the next number in Counter. The button validates Name
 * and Description, writes them to CatRef and stores the advanced sequence, which moves the
 * listener on to the next node. The category keys made here are the ids that NewSubCategory reads
 * into its spinner. The listener is kept in sequenceListener so that onDestroyView can detach it.
 */
package com.melvorio.cafeteria.ManageItems;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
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
import java.util.HashMap;
import java.util.Map;

public class Tab1Fragment extends Fragment {
    private EditText mCatName,mCatDescription;
    /**
     * CatRef stays null until the sequence listener first delivers, and clicks before then return
     * without writing.
     */
    DatabaseReference CatRef,CounterRef;
    /**
     * Holds the listener object returned by addValueEventListener, which is needed to remove that
     * same listener in onDestroyView.
     */
    private ValueEventListener sequenceListener;
    /**
     * One past the id CatRef points to: a stored sequence of "7" gives Categories/7 and Counter 8.
     */
    private int Counter;
    private static final String TAG = "Tab1Fragment";
    private StorageReference mStorage;
    private Button addcategory;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    DatabaseReference myRef = database.getReference();

    private TextView FilePathLocation;
    private static final int Gallary_Intent = 2;
    private String ItemImageUrl,filePath;
    String getReferance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.tab1_fragment,container,false);
        addcategory=view.findViewById(R.id.addcategory);
        mCatName=view.findViewById(R.id.maincategory);
        mCatDescription=view.findViewById(R.id.maincategorydescription);
        // The cafe name, read through the fragment's context, is the root of every database and
        // storage path here.
        getReferance= LoginActivity.getDefaults("CafeName",getContext());
        CounterRef = database.getReference().child(getReferance).child("DocNumbers");
        addcategory.setVisibility(View.VISIBLE);

        // The current sequence value is the id of the next category; the counter then holds the following one.
        sequenceListener = CounterRef.child("CategorySequence").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Object value = dataSnapshot.getValue();
                // A cafe without CategorySequence yet starts at 0, as Register writes it.
                String numbers = value != null ? value.toString() : "0";
                if (numbers != null) {
                    // Integer.valueOf throws if the sequence holds anything but a whole number.
                    Counter=Integer.valueOf(numbers);
                    CatRef = database.getReference().child(getReferance).child("Categories").child(String.valueOf(Counter));
                    // Image path tied to the same id, CategoriesImage/<id>.png.
                    mStorage= FirebaseStorage.getInstance().getReference().child(getReferance).child("CategoriesImage").child(String.valueOf(Counter)+".png");
                    Counter++;

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        addcategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CatRef is set once the sequence listener has delivered.
                if (!validateForm() || CatRef == null) {
                    return;
                }

                // updateChildren merges Name and Description into the node and keeps any other
                // children already there.
                Map update = new HashMap();
                update.put("Name", mCatName.getText().toString());
                update.put("Description",mCatDescription.getText().toString());
                CatRef.updateChildren(update, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError != null) {
                            Toast.makeText(v.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(v.getContext(), "Category Created !", Toast.LENGTH_SHORT).show();
                    }
                });
                // The fields are cleared when the write starts, not when it completes.
                mCatName.setText(null);
                mCatDescription.setText(null);
                // Writing "8" after using node 7 retriggers the listener, which moves CatRef and
                // mStorage to node 8 and sets Counter to 9.
                CounterRef.child("CategorySequence").setValue(String.valueOf(Counter));
            }
        });

        return  view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the listener stops it from reassigning CatRef and mStorage once the view is
        // gone; the next onCreateView attaches a fresh one.
        CounterRef.child("CategorySequence").removeEventListener(sequenceListener);
    }
    /**
     * Compresses the bitmap to JPEG at quality 100 into a byte stream, inserts the bitmap into the
     * device's MediaStore images under the title "Title", and returns the resulting path as a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }
    /**
     * Both fields are checked on every call, so each empty field shows its own error in the same
     * pass.
     */
    private boolean validateForm() {
        boolean valid = true;

        String CatName = mCatName.getText().toString();
        if (TextUtils.isEmpty(CatName)) {
            mCatName.setError("Required.");
            valid = false;
        } else {
            mCatName.setError(null);
        }
        String CatDesc = mCatDescription.getText().toString();
        if (TextUtils.isEmpty(CatDesc)) {
            mCatDescription.setError("Required.");
            valid = false;
        } else {
            mCatDescription.setError(null);
        }
        return valid;
    }
}

/*
 * Form screen that creates an item record under the Items node of the database root named by the
 * "CafeName" default. onCreate wires the views and attaches three listeners: ExtraCharges decides
 * whether the stock field is shown and required, ItemSequence keeps ItemRef and the image storage
 * slot aimed at the next item number, and SubCategories fills the spinner. Picking a gallery image
 * uploads it at once and keeps its download URL in ItemImageUrl for the next save. Saving
 * validates the form, claims a number with a transaction on ItemSequence and writes the fields
 * under Items at that number minus one.
 */
package com.melvorio.cafeteria.ManageItems;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterNameAndID;
import com.melvorio.cafeteria.ArrayLists.ArrayListNameAndID;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;
import com.melvorio.cafeteria.Tools.PathUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewArticles extends AppCompatActivity {
    /**
     * Request code for the gallery pick, matched again in onActivityResult.
     */
    private static final int Gallary_Intent = 2;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    DatabaseReference myRef = database.getReference();
    private ArrayAdapterNameAndID arrayAdapterSubCategory;

    private EditText mItemName;
    private EditText mItemPrice;
    private EditText mItemDiscription;
    private CheckBox mAvailable;

    private CheckBox mKitchenNeed;
    private ImageButton mItemImage;
    private Button AddItemButton;
    private LinearLayout linearLayout;
    DatabaseReference ItemRef;
    /**
     * Default image reference, stored when no image was uploaded and restored after each save.
     */
    private String ItemImageUrl = (Uri.parse("android.resource://com.melvorio.cafeteria/drawable/nopicavailable.png")).toString();
    private AlertDialog alertD;
    private ImageView mPreview;
    private EditText mItemStock;
    public int resPostion;
    /**
     * Key of the chosen subcategory. Until the user picks one, it holds the key of the last
     * subcategory onChildAdded loaded.
     */
    private String mSubCatID;
    private StorageReference mStorage;
    private ProgressBar contentLoadingProgressBar;
    private TextView FilePathLocation;
    private String filePath;
    private DatabaseReference ExtraChargesRef = database.getReference();
    /**
     * Stays "F" until ExtraCharges delivers ManageStock. Only the exact text "T" shows the stock
     * field, requires it and stores CurrentStock.
     */
    private String xManageStock = "F";
    private Spinner mSubCategorySpinner;
    String getReferance;
    DatabaseReference CounterRef;
    /**
     * One more than the ItemSequence value last delivered to its listener.
     */
    private int Counter;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_articles);

        AddItemButton = findViewById(R.id.ItemAdd);
        mItemName = findViewById(R.id.ItemName);
        mItemPrice = findViewById(R.id.ItemPrice);
        mItemDiscription = findViewById(R.id.ItemDiscription_text);
        mItemImage = findViewById(R.id.ItemImage);
        mAvailable = findViewById(R.id.Available);
        mKitchenNeed = findViewById(R.id.NeedKitchen);
        mPreview = findViewById(R.id.mPreview);
        mItemStock = findViewById(R.id.Item_Stock);
        linearLayout = findViewById(R.id.stock);
        // The stock block starts hidden and is shown only once ExtraCharges reports "T".
        linearLayout.setVisibility( View.GONE);
        AddItemButton.setVisibility(View.VISIBLE);
        getReferance = LoginActivity.getDefaults("CafeName", this);
        CounterRef = database.getReference().child(getReferance).child("DocNumbers");

//        checking for item stock is managed or not
        ExtraChargesRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        ExtraChargesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                try {
                    // A missing ManageStock throws here and leaves xManageStock unchanged, so the
                    // default "F" stands until a value is stored.
                    xManageStock = dataSnapshot.child("ManageStock").getValue().toString();
                    Log.v("CafeLogo", "Logo" + xManageStock);
                }catch (NullPointerException e){

                }

                if (xManageStock.equals("T")) {

                    linearLayout.setVisibility( View.VISIBLE);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // ItemSequence holds the next item number as a string (a missing node counts as "0").
        // Each time it changes, ItemRef and mStorage are re-pointed at that number, and Counter
        // becomes the following number. For example, "7" targets Items/7 and ItemsImages/7.png
        // and sets Counter to 8. A save takes its own number from ItemSequence (see below).
        CounterRef.child("ItemSequence").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                Object value = dataSnapshot.getValue();
                String numbers = value != null ? value.toString() : "0";

                if( numbers !=null){
                    // Integer.valueOf parses the stored text, so "7" gives 7 before the paths are
                    // built.
                    Counter = Integer.valueOf(numbers);

                    ItemRef = database.getReference().child(getReferance).child("Items").child(String.valueOf(Counter));
                    mStorage = FirebaseStorage.getInstance().getReference().child(getReferance).child("ItemsImages").child(String.valueOf(Counter) + ".png");
                    Counter++;

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        // When WRITE_EXTERNAL_STORAGE is already granted, the preview and image button are made
        // visible; otherwise they keep the visibility the layout gives them.
        if (ContextCompat.checkSelfPermission(NewArticles.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            mPreview.setVisibility(View.VISIBLE);
            mItemImage.setVisibility(View.VISIBLE);
        }
        // Loading dialog with a transparent window, shown while an image uploads and closed by the
        // upload callbacks.
        View view = LayoutInflater.from(this).inflate(R.layout.prompt_loading, null);
        alertD = new AlertDialog.Builder(this).create();
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertD.setCancelable(false); // This blocks the 'BACK' button

        alertD.setView(view);


            mSubCategorySpinner = findViewById(R.id.Subcategory);
            // Declared final so the anonymous child listener can add to it. The adapter wraps this
            // same list, so an add followed by notifyDataSetChanged refreshes the spinner.
            final ArrayList<ArrayListNameAndID> SubCategoryName = new ArrayList<ArrayListNameAndID>();
            arrayAdapterSubCategory = new ArrayAdapterNameAndID(getApplicationContext(),
            R.layout.listnameid, SubCategoryName);
            mSubCategorySpinner.setAdapter(arrayAdapterSubCategory);

        //          loading the subcategories into the spinner

        myRef = database.getReference().child(getReferance).child("SubCategories");
        myRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                // Records without a Name are skipped and never appear in the spinner.
                if (dataSnapshot.child("Name").getValue() != null ){
                    String varSubCategoryName = dataSnapshot.child("Name").getValue().toString();

                    mSubCatID = dataSnapshot.getKey();
                    Log.v("any0", varSubCategoryName + " catid" + mSubCatID);


                    SubCategoryName.add(new ArrayListNameAndID(mSubCatID, varSubCategoryName));

                    arrayAdapterSubCategory.notifyDataSetChanged();
                }

            }
            // Renamed, removed or moved subcategories are not reflected. The spinner keeps what
            // onChildAdded supplied.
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

        mSubCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen row's id replaces whatever key onChildAdded last left in mSubCatID.
                mSubCatID = arrayAdapterSubCategory.getItem(position).getmID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a picker limited to images. The result comes back to onActivityResult with
                // request code Gallary_Intent.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, Gallary_Intent);

            }
        });

        AddItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validateForm marks each empty field with an error and fails when no subcategory
                // has loaded; nothing is written in that case.
                if (!validateForm()) {
                    Toast.makeText(NewArticles.this, "No Image Selected!\n please Choose Image First!", Toast.LENGTH_SHORT);

                } else {

                    // The fields are read into this map now, because the form is cleared below as
                    // soon as the transaction is started, before the write completes.
                    Map<String, Object> items_child = new HashMap<String, Object>();
                    items_child.put("Name", mItemName.getText().toString());//Key and value
                    items_child.put("Price", mItemPrice.getText().toString());
                    items_child.put("Description", mItemDiscription.getText().toString());
                    if (xManageStock.equals("T")) {
                        // CurrentStock is stored as a number, while Name, Price and Description
                        // are stored as the text typed.
                        items_child.put("CurrentStock", Integer.valueOf(mItemStock.getText().toString()));
                    }
                    items_child.put("SubCatID", mSubCatID);
                    // Holds the uploaded image's URL if an upload finished before this click,
                    // otherwise the default reference.
                    items_child.put("ImageUrl", ItemImageUrl);

                    if (mAvailable.isChecked()) {
                        // Available and KitchenNeed are stored as 1 for checked and 0 for
                        // unchecked.
                        items_child.put("Available", 1);
                    } else {
                        items_child.put("Available", 0);
                    }

                    if (mKitchenNeed.isChecked()) {
                        items_child.put("KitchenNeed", 1);
                    } else {
                        items_child.put("KitchenNeed", 0);
                    }

                    // The item number is taken in a transaction on ItemSequence, which it raises by
                    // one, so two devices saving at once never get the same number. Raising it
                    // re-fires the ItemSequence listener, which moves mStorage on.
                    CounterRef.child("ItemSequence").runTransaction(new Transaction.Handler() {
                        @NonNull
                        @Override
                        public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                            Object value = currentData.getValue();
                            // Stores the next number as text: null becomes "1" and "7" becomes
                            // "8". Firebase may run this more than once when another write lands
                            // first, and each run works only from the value it is handed.
                            currentData.setValue(String.valueOf(value != null ? Integer.valueOf(value.toString()) + 1 : 1));
                            return Transaction.success(currentData);
                        }

                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError, boolean committed, @Nullable DataSnapshot currentData) {
                            // The handler never aborts, so only an error leaves it uncommitted.
                            if (!committed) {
                                Toast.makeText(NewArticles.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The committed value minus one is the number this save claimed. For
                            // example, a committed "8" writes to Items/7, the same number the
                            // ItemSequence listener had shown as "7".
                            ItemRef = database.getReference().child(getReferance).child("Items").child(String.valueOf(Integer.valueOf(currentData.getValue().toString()) - 1));
                            // updateChildren sets only the keys in items_child under that node and
                            // reports success or the error in the callback.
                            ItemRef.updateChildren(items_child, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                    if (databaseError != null) {
                                        Toast.makeText(NewArticles.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    Toast.makeText(NewArticles.this, "Item Created !", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                    // Clearing happens straight after the transaction starts, not after the write
                    // finishes. The map already holds the values, so the save is not affected.
                    mItemName.setText(null);
                    mItemPrice.setText(null);
                    mItemDiscription.setText(null);
                    mItemStock.setText(null);
                    mPreview.setImageResource(R.drawable.nopicavailable_615);
                    // Resetting the URL keeps the next item from reusing this item's uploaded
                    // image.
                    ItemImageUrl = (Uri.parse("android.resource://com.melvorio.cafeteria/drawable/nopicavailable.png")).toString();
                }

            }
        });

    }
    /**
     * Uploads the picked image to the current mStorage slot, then fetches its download URL into
     * ItemImageUrl for the next save. The non-cancelable dialog is closed once the URL is
     * retrieved, or with the error's message when the upload or the URL fails.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the gallery pick is handled; cancelled picks and other
        // request codes do nothing here.
        if (resultCode == RESULT_OK && requestCode == Gallary_Intent) {
            Uri uri = data.getData();

            filePath = PathUtil.getPath(NewArticles.this, uri);

            // Until the ItemSequence listener has delivered there is no place to upload to.
            if (mStorage == null) {
                Toast.makeText(NewArticles.this, getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                return;
            }


            // The dialog cannot be cancelled, so it stays up until one of the callbacks below
            // closes it.
            alertD.show();

            // The upload goes to whatever slot mStorage holds now, ItemsImages/<n>.png with n the
            // ItemSequence value last delivered. For example, "7" gives 7.png.
            mStorage.putFile(uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                    Toast.makeText(NewArticles.this, "Upload Done!", Toast.LENGTH_SHORT).show();

                    // The download URL is requested only after the upload succeeds, because the
                    // file must exist at mStorage first.
                    mStorage.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            ItemImageUrl = uri.toString();
                            // Shows the uploaded image in the preview, centre-cropped to 1024 by
                            // 512, with the no-picture drawable as placeholder and on error.
                            Picasso.get().load(ItemImageUrl).centerCrop().resize(1024, 512).placeholder(R.drawable.nopicavailable_615).error(R.drawable.nopicavailable_615).into(mPreview);
                            alertD.cancel();
                            AddItemButton.setVisibility(View.VISIBLE);
                            Log.v("complete", "complete2");
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            alertD.cancel();
                            Toast.makeText(NewArticles.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });


                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    alertD.cancel();
                    Toast.makeText(NewArticles.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Checks every rule instead of stopping at the first failure, so each empty field gets its own
     * error mark. Stock is required only when xManageStock is "T", and an empty spinner adapter
     * means no subcategory has loaded yet.
     */
    private boolean validateForm() {
        boolean valid = true;

        String ItemName = mItemName.getText().toString();
        if (TextUtils.isEmpty(ItemName)) {
            mItemName.setError("Required.");
            valid = false;
        } else {
            mItemName.setError(null);
        }

        String Price = mItemPrice.getText().toString();
        if (TextUtils.isEmpty(Price)) {
            mItemPrice.setError("Required.");
            valid = false;
        } else {
            mItemPrice.setError(null);
        }

        String Description = mItemDiscription.getText().toString();
        if (TextUtils.isEmpty(Description)) {
            mItemDiscription.setError("Required.");
            valid = false;
        } else {
            mItemDiscription.setError(null);
        }

        if (xManageStock.equals("T")) {

            String Stock = mItemStock.getText().toString();
            if (TextUtils.isEmpty(Stock)) {
                mItemStock.setError("Required.");
                valid = false;
            } else {
                mItemStock.setError(null);
            }

        }

        // The adapter is empty until at least one subcategory with a Name has arrived through
        // onChildAdded.
        if (arrayAdapterSubCategory.isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.errorsubCategory), Toast.LENGTH_SHORT).show();
            valid = false;

        }
        return valid;
    }


    /**
     * Builds the up-navigation target from the ParentClassSource extra with Class.forName. An
     * unknown class name prints its stack trace and returns null.
     */
    @Override
    public Intent getParentActivityIntent() {
        Intent intent = null;
        String ParentClassSource = getIntent().getStringExtra("ParentClassSource");
        try{
            intent = new Intent(this, Class.forName(ParentClassSource));
        }catch (ClassNotFoundException e){
            e.printStackTrace();

        }

        return intent;

    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

}

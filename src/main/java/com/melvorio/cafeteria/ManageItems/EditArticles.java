/*
 * Edits one existing menu item of the current cafe in Firebase. onCreate fills the form from
 * intent extras and builds database and storage paths under the "CafeName" value stored through
 * LoginActivity. It watches ExtraCharges/ManageStock to decide whether stock is shown, checked and
 * saved, and loads the subcategory spinner from SubCategories, selecting the item's current one.
 * Picking a gallery image uploads it to ItemsImages/<item id>.png behind a loading dialog and
 * stores the download URL in ItemImageUrl. Save checks for a network, validates the fields and
 * merges the form into Items/<item id>, with SubCatInt taken from the spinner.
 */
package com.melvorio.cafeteria.ManageItems;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.widget.Spinner;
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
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterNameAndID;
import com.melvorio.cafeteria.ArrayLists.ArrayListNameAndID;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EditArticles extends AppCompatActivity {

    private ImageButton mItemImage;

    private EditText xItemName;
    private EditText xDescription;
    private EditText xItemPrice;
    private ImageView xImagePath;
    private CheckBox xAvailable;
    private CheckBox xKitchenNeed;
    private EditText xItemStock;
    private EditText xItemID;

    //  These Strings Represent User input i.e store all user text input in there respective fields.
    private String mItemName;
    private String mDescription;
    private String mItemPrice;
    private String mImagePath;
    private String mAvailable;
    private String mKitchenNeed;
    private String mSubCat;
    private String SubCatInt;
    private String mItemID;
    private String mCurrentStock;

    private Button cSave;
    private Button cCancle;

    /**
     * Holds "T" when stock management is on. It is read by the ExtraCharges listener, validateForm
     * and update.
     */
    private String xManageStock = "F";
    private LinearLayout linearLayout;

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    DatabaseReference ItemsRef = database.getReference();
    DatabaseReference SubCategoryRef = database.getReference();
    private DatabaseReference ExtraChargesRef = database.getReference();

    /**
     * onCreate replaces this with the passed image path, and a finished upload replaces it with
     * the download URL. update writes whichever value it holds at save time.
     */
    private String ItemImageUrl = Uri.parse("android.resource://com.melvorio.cafeteria/drawable/nopicavailable.png").toString();

    private Spinner mSubCategorySpinner;
    private ArrayAdapterNameAndID arrayAdapterSubCategory;
    private AlertDialog alertD;
    private ImageView mPreview;

    private StorageReference mStorage;
    /**
     * Request code that onActivityResult matches to recognise the gallery pick.
     */
    private static final int Gallary_Intent = 2; // For Image picker from user files
    /**
     * The stored cafe name. It is the root segment of every database and storage path below.
     */
    private String getReferance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_articles);

        // All values arrive as strings. For mAvailable and mKitchenNeed, "1" means checked.
        if (getIntent().getExtras() != null) {
            mItemID = getIntent().getStringExtra("mItemID");
            mItemName = getIntent().getStringExtra("mItemName");
            mItemPrice = getIntent().getStringExtra("mItemPrice");
            mDescription = getIntent().getStringExtra("mDescription");
            mAvailable = getIntent().getStringExtra("mAvailable");
            mKitchenNeed = getIntent().getStringExtra("mKitchenNeed");
            mSubCat = getIntent().getStringExtra("mSubCat");
            mImagePath = getIntent().getStringExtra("mImagePath");
            mCurrentStock = getIntent().getStringExtra("mCurrentStock");
        }

        ItemImageUrl = mImagePath;
        // SubCatInt starts as the item's current subcategory id, and every spinner selection
        // replaces it.
        SubCatInt = mSubCat;

        //  Link the buttons with buttons on XML page.(on the basis of ID)
        cSave = findViewById(R.id.Save);
        cCancle = findViewById(R.id.Cancel);

        //  Link the EditText with EditText on XML page.(on the basis of ID)
        xItemName = findViewById(R.id.ItemName);
        xItemName.setText(mItemName);
        xItemPrice = findViewById(R.id.ItemPrice);
        xItemPrice.setText(mItemPrice);
        xDescription = findViewById(R.id.ItemDiscription_text);
        xDescription.setText(mDescription);
        xAvailable = findViewById(R.id.Available);

        if (mAvailable.equals("1")){
            xAvailable.setChecked(true);
        } else {
            xAvailable.setChecked(false);
        }

        xKitchenNeed = findViewById(R.id.NeedKitchen);

        if (mKitchenNeed.equals("1")){
            xKitchenNeed.setChecked(true);
        } else {
            xKitchenNeed.setChecked(false);
        }

        mPreview = findViewById(R.id.mPreview);
        // Crops and scales the picture to 1024x512. The placeholder drawable is shown while
        // loading and also when the load fails.
        Picasso.get().load(mImagePath)
                .centerCrop()
                .resize(1024, 512)
                .placeholder(R.drawable.nopicavailable_615)
                .error(R.drawable.nopicavailable_615)
                .into(mPreview);

        xItemStock = findViewById(R.id.Item_Stock);
        xItemStock.setText(mCurrentStock);
        linearLayout = findViewById(R.id.stock);
        // The stock row stays hidden until the ExtraCharges listener reports "T".
        linearLayout.setVisibility(View.GONE);

        mItemImage = findViewById(R.id.ItemImage);

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.prompt_loading, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Non-cancelable loading dialog shown during an image upload. It closes once the download
        // URL arrives, or when the upload or the URL fails.
        alertD = alertDialogBuilder.create();

        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertD.setCancelable(false);
        alertD.setView(dialogView);

        mSubCategorySpinner = findViewById(R.id.Subcategory);

        // The preview and the image button are made visible here only if write-storage permission
        // has already been granted. Otherwise they keep the visibility set by the layout.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            mPreview.setVisibility(View.VISIBLE);
            mItemImage.setVisibility(View.VISIBLE);
        }

        getReferance = LoginActivity.getDefaults("CafeName", this);

        // The upload target is fixed per item, so a new picture is written to the same path as
        // this item's earlier upload.
        mStorage = FirebaseStorage.getInstance().getReference().child(getReferance).child("ItemsImages").child(mItemID + ".png");

        ItemsRef = database.getReference().child(getReferance).child("Items").child(mItemID);
        SubCategoryRef = database.getReference().child(getReferance).child("SubCategories");

        ExtraChargesRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        // A value listener runs once with the current data and again on every change under
        // ExtraCharges.
        ExtraChargesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                try {
                    // If ManageStock is missing, getValue returns null and toString throws. The
                    // catch then leaves xManageStock at its previous value, "F" at first.
                    xManageStock = dataSnapshot.child("ManageStock").getValue().toString();

                    Log.v("CafeLogo", "Logo"+xManageStock);
                } catch (NullPointerException e){

                }

                // This only makes the row visible. A later value other than "T" leaves the row as
                // it is.
                if (xManageStock.equals("T")) {
                    linearLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // This list backs the adapter, and onChildAdded searches it for the item's subcategory.
        final ArrayList<ArrayListNameAndID> SubCategoryName = new ArrayList<>();

        arrayAdapterSubCategory = new ArrayAdapterNameAndID(this, R.layout.listnameid, SubCategoryName);
        mSubCategorySpinner.setAdapter(arrayAdapterSubCategory);
        SubCategoryRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // onChildAdded runs once for each existing subcategory and again for each new one.
                // After every add, the list is scanned again for mSubCat. For example, if it is
                // the third child, index 2 is selected when that child arrives and selected again
                // on each later add.
                String SubCatName = dataSnapshot.child("Name").getValue().toString();
                String SubCatID = dataSnapshot.getKey();
                arrayAdapterSubCategory.add(new ArrayListNameAndID(SubCatID, SubCatName));
                arrayAdapterSubCategory.notifyDataSetChanged();

                for (int i = 0; i< SubCategoryName.size(); i++){
                    if (SubCategoryName.get(i).getmID().equals(mSubCat)){
                        mSubCategorySpinner.setSelection(i);
                        Log.v("Indexof", String.valueOf(i) + mSubCat);
                        break;
                    }
                }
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

        mSubCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ArrayListNameAndID subCategory = arrayAdapterSubCategory.getItem(position);

                // The id of the chosen entry is what update saves as SubCatID.
                SubCatInt = subCategory.getmID();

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

        mItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent gallaryIntent = new Intent(Intent.ACTION_PICK);
                gallaryIntent.setType("image/*");
                // The picked image is returned to onActivityResult under Gallary_Intent.
                startActivityForResult(gallaryIntent, Gallary_Intent);
            }
        });

    }   //  {} end of OnCreate

    //  here the data from Intent(Gallary) is hadled to upload image on the FireBase and get the link of the image uploaded.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, or a result for any other request code, changes nothing.
        if (requestCode == Gallary_Intent && resultCode == RESULT_OK){

            Uri Image = data.getData();
            // The dialog cannot be dismissed by the user. Every path below closes it: a received
            // download URL, a failed URL request or a failed upload.
            alertD.show();
            mStorage.putFile(Image).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    Toast.makeText(EditArticles.this, "Upload Done!", Toast.LENGTH_SHORT).show();
                    // Fetching the download URL is a second request made after the upload. Until
                    // it succeeds, ItemImageUrl keeps its earlier value, so saving meanwhile
                    // writes the old image link.
                    mStorage.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            ItemImageUrl = uri.toString();
                            Picasso.get().load(ItemImageUrl)
                                    .centerCrop()
                                    .resize(1024, 512)
                                    .placeholder(R.drawable.nopicavailable_615)
                                    .error(R.drawable.nopicavailable_615)
                                    .into(mPreview);
                            alertD.cancel();
                            Log.v("complete", "complete2");
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            alertD.cancel();
                            Toast.makeText(EditArticles.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    alertD.cancel();
                    Toast.makeText(EditArticles.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }   //  {} end of onActivityResult

    //  Up navigation goes to the class named in the "ParentClassSource" extra.
    @Override
    public Intent getParentActivityIntent() {
        // The "ParentClassSource" extra holds a fully qualified class name. If no class has that
        // name, the exception is printed and the method returns null.
        String parentActivityString = getIntent().getStringExtra("ParentClassSource");

        Intent ParentIntent = null;
        try {
            ParentIntent = new Intent(this,Class.forName(parentActivityString));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return ParentIntent;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    //  here the screen is left on click of Cancel button.
    public void mCancle(){
        onBackPressed();
    }

    //  Here all the data entered by user is verified and saved to FIREBASE.
    public void mSave(){
        // The network check comes first, so with no active network the form is not validated and
        // nothing is written.
        if (!isNetworkAvailable()) {
            Toast.makeText(EditArticles.this, "No Internet Connection!", Toast.LENGTH_SHORT).show();
        } else {
            if(!validateForm()){
                return;
            }
            update();
        }
    }

    //  Here the data regarding user entered in EditText is saved to FIREBASE.
    private void update(){
        // updateChildren writes only the keys placed in this map. Any other children of the item
        // node keep their values.
        Map<String, Object> itemData = new HashMap<>();
        itemData.put("Name", xItemName.getText().toString());
        itemData.put("Price", xItemPrice.getText().toString());
        itemData.put("Description", xDescription.getText().toString());
        itemData.put("SubCatID", SubCatInt);

        if (ItemImageUrl.isEmpty()){
            itemData.put("ImageUrl", xImagePath);
        } else {
            itemData.put("ImageUrl", ItemImageUrl);
        }
        if (xManageStock.equals("T")) {
            // Stock is stored as a number here, while Name, Price and Description are stored as
            // text.
            itemData.put("CurrentStock", Integer.valueOf(xItemStock.getText().toString()));
        }
        if (xAvailable.isChecked()){
            // Available and KitchenNeed are written as the integers 1 and 0, while this screen
            // reads them back from extras as the strings "1" and other.
            itemData.put("Available", 1);
        } else {
            itemData.put("Available", 0);
        }
        if (xKitchenNeed.isChecked()){
            itemData.put("KitchenNeed", 1);
        } else {
            itemData.put("KitchenNeed", 0);
        }

        ItemsRef.updateChildren(itemData, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                if (databaseError != null) {
                    Toast.makeText(EditArticles.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(EditArticles.this, "Item Changed !", Toast.LENGTH_SHORT).show();
            }
        });

        // The screen is left right after the write is queued. The completion listener shows the
        // result later as a toast.
        onBackPressed();
    }

    //  Here the data entered by user is verified.
    private boolean validateForm() {
        // Every field is checked rather than stopping at the first failure, so each empty field
        // shows its own error at once.
        boolean valid = true;

        String mItemName = xItemName.getText().toString();
        if (TextUtils.isEmpty(mItemName)) {
            xItemName.setError("Required.");
            valid = false;
        } else {
            xItemName.setError(null);
        }

        String mItemPrice = xItemPrice.getText().toString();
        if (TextUtils.isEmpty(mItemPrice)) {
            xItemPrice.setError("Required.");
            valid = false;
        } else {
            xItemPrice.setError(null);
        }

        String mDescription = xDescription.getText().toString();
        if (TextUtils.isEmpty(mDescription)) {
            xDescription.setError("Required.");
            valid = false;
        } else {
            xDescription.setError(null);
        }

        // Stock is required only while stock management is on, matching when update writes it.
        if (xManageStock.equals("T")) {
            String mItemStock = xItemStock.getText().toString();
            if (TextUtils.isEmpty(mItemStock)) {
                xItemStock.setError("Required.");
                valid = false;
            } else {
                xItemStock.setError(null);
            }
        }

        // The adapter is empty when no subcategory has loaded yet or none exist. Saving is refused
        // then, because SubCatInt could not come from a spinner selection.
        if (arrayAdapterSubCategory.isEmpty()){
            Toast.makeText(getApplicationContext(), getString(R.string.errorsubCategory), Toast.LENGTH_SHORT).show();
            valid=false;
        }

        return valid;
    }

    //  Here the Internet is checked here availability is required to venture ahead.
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        // The result tells only that an active network entry exists. It does not test whether data
        // can reach Firebase.
        return activeNetworkInfo != null;
    }

}   //  {} end of Main Class

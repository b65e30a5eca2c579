/*
 * Lets a cafe manager create a menu item with a name, price, description, optional stock count,
 * sub-category, availability and kitchen flags, and an uploaded picture. Three listeners under the
 * cafe's node feed the form. ExtraCharges/ManageStock decides whether the stock field is shown and
 * required. DocNumbers/ItemSequence points mStorage at the image path for the next number, and
 * SubCategories fills the spinner with names plus a parallel key list. Picking a picture uploads
 * it and stores its download URL in ItemImageUrl; saving raises ItemSequence in a transaction and
 * writes the item under Items at the number taken. CompressFile holds static helpers that
 * downsample, EXIF-rotate and re-save an image file.
 */
package com.melvorio.cafeteria.ManageItems;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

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
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;
import com.melvorio.cafeteria.Tools.PathUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;


public class Tab3Fragment extends Fragment {
    private static final String TAG = "Tab3Fragment";
    /**
     * Set by the ItemSequence listener to one past the number it saw; a save takes its number from
     * the transaction instead.
     */
    private int Counter;
    /**
     * Key of the sub-category chosen in the spinner, written as SubCatID; it stays 0 until a
     * selection arrives.
     */
    private int mSubCatID;
    private EditText mItemName;
    private EditText mItemPrice;
    private EditText mItemDiscription;
    private EditText mItemStock;
    private ArrayAdapter<String> arrayAdapterSubCategory;
    private Spinner mSubCategorySpinner;
    public int resPostion;
    private Button AddItemButton;
    private AlertDialog alertD;
    private ProgressBar contentLoadingProgressBar;
    private CheckBox mAvailable;
    private CheckBox mKitchenNeed;
    /**
     * Image URL written when no picture was uploaded; it is reset to this value after each save.
     */
    private String ItemImageUrl = Uri.parse("android.resource://com.melvorio.cafeteria/drawable/nopicavailable.png").toString();

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    DatabaseReference myRef = database.getReference();
    DatabaseReference CounterRef, ItemRef;
    /**
     * Kept so onDestroyView can detach the listeners this view registered.
     */
    private ValueEventListener extraChargesListener, sequenceListener;
    private ChildEventListener subCategoriesListener;


    private StorageReference mStorage;
    private static final int Gallary_Intent = 2;
    private ImageButton mItemImage;
    private TextView FilePathLocation;
    private String filePath;
    private ImageView mPreview;
    private LinearLayout linearLayout;
    /**
     * The cafe's ManageStock flag. Only "T" shows the stock field, makes it required and adds
     * CurrentStock to the saved item; it stays "F" while the flag is missing.
     */
    private String xManageStock = "F";
    private DatabaseReference ExtraChargesRef = database.getReference();
    String getReferance;

    /**
     * Handles the gallery pick started by the image button. The chosen image is uploaded to
     * mStorage, then its download URL becomes ItemImageUrl and is shown in mPreview. A cancelled
     * pick or another request code does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Gallary_Intent && resultCode == Activity.RESULT_OK) {

            Uri uri = data.getData();

            filePath = PathUtil.getPath(getView().getContext(), uri); //From Gallery

            // The dialog is not cancelable, so it stays up until the download URL arrives below,
            // or the upload or that request fails.
            alertD.show();
            // mStorage was set by the ItemSequence listener before the picker could open, so the
            // upload goes to ItemsImages/<n>.png for the number seen then.
            mStorage.putFile(uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    Toast.makeText(getContext(), "Upload Done!", Toast.LENGTH_SHORT).show();
                    // The URL is requested only after the upload succeeds, since the object must
                    // exist first.
                    mStorage.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {

                        @Override
                        public void onSuccess(Uri uri) {
                            ItemImageUrl = uri.toString();
                            // Picasso needs the resize for centerCrop to have a target size;
                            // nopicavailable shows while loading and if loading fails.
                            Picasso.get().load(ItemImageUrl).centerCrop().resize(3000, 1500).placeholder(R.drawable.nopicavailable).error(R.drawable.nopicavailable).into(mPreview);
                            alertD.cancel();
                            AddItemButton.setVisibility(View.VISIBLE);
                            Log.v("complete", "complete2");
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // Closing the dialog here keeps the non-cancelable prompt from
                            // blocking the screen after a failed URL request.
                            alertD.cancel();
                            Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });


                }

            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    alertD.cancel();
                    Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab3_fragment, container, false);
        AddItemButton = view.findViewById(R.id.ItemAdd);
        mItemName = view.findViewById(R.id.ItemName);
        mItemPrice = view.findViewById(R.id.ItemPrice);
        mItemDiscription = view.findViewById(R.id.ItemDiscription_text);
        mItemImage = view.findViewById(R.id.ItemImage);
        mAvailable = view.findViewById(R.id.Available);
        mKitchenNeed = view.findViewById(R.id.NeedKitchen);
        mPreview = view.findViewById(R.id.mPreview);
        mItemStock = view.findViewById(R.id.Item_Stock);

        // The stock row starts hidden and is only made visible by the ManageStock listener.
        linearLayout = view.findViewById(R.id.stock);
        linearLayout.setVisibility(View.GONE);

        AddItemButton.setVisibility(View.VISIBLE);

        // Every path below is rooted at this cafe name, so it must already be stored when this
        // view is built.
        getReferance = LoginActivity.getDefaults("CafeName", getContext());
        CounterRef = database.getReference().child(getReferance).child("DocNumbers");


        ExtraChargesRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        extraChargesListener = ExtraChargesRef.addValueEventListener(new ValueEventListener() {
            // Fires on attach and again on each change under ExtraCharges.
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                try {
                    // A missing ManageStock gives a null value, so toString throws and the empty
                    // catch keeps the previous flag.
                    xManageStock = snapshot.child("ManageStock").getValue().toString();
                    Log.v("CafeLogo", "Logo" + xManageStock);
                } catch (NullPointerException e) {
                }
                // Stock entry is only shown when the cafe manages stock
                if (xManageStock.equals("T")) {
                    linearLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


        // Point the DB/storage references at the next item number; a save takes it in a transaction
        sequenceListener = CounterRef.child("ItemSequence").addValueEventListener(new ValueEventListener() {
            // Runs on attach and again after a save's transaction raises ItemSequence, so mStorage
            // moves on to the following number.
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A cafe without ItemSequence yet starts at 0, as Register writes it.
                Object CountValue = dataSnapshot.exists() ? dataSnapshot.getValue() : "0";
                if (CountValue != null) {
                    String CountString = CountValue.toString();
                    // The transaction writes the sequence as a string, so toString comes first;
                    // Integer.valueOf throws if the stored text is not a plain integer.
                    Counter = Integer.valueOf(CountString);
                    ItemRef = database.getReference().child(getReferance).child("Items").child(String.valueOf(Counter));
                    // A stored "7" targets Items/7 and ItemsImages/7.png and leaves Counter at 8.
                    mStorage = FirebaseStorage.getInstance().getReference().child(getReferance).child("ItemsImages").child(String.valueOf(Counter) + ".png");

                    Counter = Counter + 1;
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this permission, the preview and image button keep whatever visibility the
        // layout gives them.
        if (ContextCompat.checkSelfPermission(getView().getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            mPreview.setVisibility(ImageView.VISIBLE);
            mItemImage.setVisibility(ImageButton.VISIBLE);
        }

        final LayoutInflater layoutInflater = LayoutInflater.from(getView().getContext());

        View promptView = layoutInflater.inflate(R.layout.prompt_loading, null);
        // Built once per view; it is shown while a picture uploads and closed by the upload
        // callbacks.
        alertD = new AlertDialog.Builder(getView().getContext()).create();
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the user cannot dismiss it while the upload runs.
        alertD.setCancelable(false);
        alertD.setView(promptView);


        mSubCategorySpinner = getView().findViewById(R.id.Subcategory);
        // Parallel lists: SubCategoryName feeds the adapter and SubCategoryKeys holds the key at
        // the same index.
        final ArrayList<String> SubCategoryName = new ArrayList<>();
        final ArrayList<Integer> SubCategoryKeys = new ArrayList<>();
        arrayAdapterSubCategory = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, SubCategoryName);
        mSubCategorySpinner.setAdapter(arrayAdapterSubCategory);
        // myRef is repointed at SubCategories here, and this is the reference onDestroyView
        // detaches from.
        myRef = database.getReference().child(getReferance).child("SubCategories");
        subCategoriesListener = myRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // Children without a Name are skipped in both lists, so they never appear in the
                // spinner and the indexes stay aligned.
                if (dataSnapshot.child("Name").getValue() != null) {
                    Object name = dataSnapshot.child("Name").getValue();
                    String value = String.valueOf(name);


                    // A local: the field holds the sub-category chosen in the spinner.
                    int mSubCatID = Integer.valueOf(dataSnapshot.getKey());
                    Log.v("any0", name + " catid" + mSubCatID);
                    // Names and keys are appended in arrival order, at the same index.
                    SubCategoryName.add(value);
                    SubCategoryKeys.add(mSubCatID);
                    arrayAdapterSubCategory.notifyDataSetChanged();
                }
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
        mSubCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {


                resPostion = (int) arrayAdapterSubCategory.getItemId(position);
                // getItemId returns the position; the key sits at the same index.
                mSubCatID = SubCategoryKeys.get(resPostion);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mStorage is set once the ItemSequence listener has delivered.
                if (mStorage == null) {
                    Toast.makeText(v.getContext(), R.string.please_wait, Toast.LENGTH_SHORT).show();
                    return;
                }
                // ACTION_PICK with an image type opens a gallery picker; its result comes back to
                // onActivityResult under Gallary_Intent.
                Intent Gallary = new Intent(Intent.ACTION_PICK);
                Gallary.setType("image/*");
                startActivityForResult(Gallary, Gallary_Intent);
            }
        });


        AddItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved while any required field is empty; validateForm has already
                // marked those fields.
                if (!validateForm()) {
                    Toast.makeText(getView().getContext(), "No Image Selected!" + "\n" + " please Choose Image First!", Toast.LENGTH_SHORT);
                    return;
                }

                final Map<String, Object> itemData = new HashMap<>();
                itemData.put("Name", mItemName.getText().toString());
                // Price is stored as the typed text, not as a number.
                itemData.put("Price", mItemPrice.getText().toString());
                itemData.put("Description", mItemDiscription.getText().toString());
                if (xManageStock.equals("T")) {
                    // Integer.valueOf needs the stock text to be a whole number.
                    itemData.put("CurrentStock", Integer.valueOf(mItemStock.getText().toString()));
                }
                // This is the field set by the spinner, not the same-named local in the child
                // listener.
                itemData.put("SubCatID", mSubCatID);
                // Either the uploaded picture's download URL or the default resource URL.
                itemData.put("ImageUrl", ItemImageUrl);
                // Both checkboxes are stored as 1 for checked and 0 for unchecked.
                if (mAvailable.isChecked()) {
                    itemData.put("Available", 1);
                } else {
                    itemData.put("Available", 0);
                }
                if (mKitchenNeed.isChecked()) {
                    itemData.put("KitchenNeed", 1);
                } else {
                    itemData.put("KitchenNeed", 0);
                }
                // The item's number is taken from ItemSequence in one transaction, so saves on two
                // devices at once get different numbers. Raising it also fires the ItemSequence
                // listener, which repoints mStorage at the next number.
                CounterRef.child("ItemSequence").runTransaction(new Transaction.Handler() {
                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                        Object CountValue = currentData.getValue();
                        currentData.setValue(String.valueOf(CountValue == null ? 1 : Integer.valueOf(CountValue.toString()) + 1));
                        return Transaction.success(currentData);
                    }

                    @Override
                    public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
                        // doTransaction never aborts, so a number not taken comes with an error.
                        if (databaseError != null) {
                            Toast.makeText(v.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // currentData holds the committed value, so one less is the number this
                        // save took; with "8" committed, the item goes to Items/7.
                        ItemRef = database.getReference().child(getReferance).child("Items").child(String.valueOf(Integer.valueOf(currentData.getValue().toString()) - 1));
                        // updateChildren merges the item's keys into that node; the result is
                        // reported by toast.
                        ItemRef.updateChildren(itemData, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                if (databaseError != null) {
                                    Toast.makeText(v.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Toast.makeText(v.getContext(), "Item Created !", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });


                // The form is cleared at once, while the transaction and the write finish in the
                // background.
                mItemName.setText(null);
                mItemPrice.setText(null);
                mItemDiscription.setText(null);
                // Resetting the preview and ItemImageUrl stops the next item from reusing this
                // picture.
                mPreview.setImageResource(R.drawable.nopicavailable_615);
                ItemImageUrl = (Uri.parse("android.resource://com.melvorio.cafeteria/drawable/nopicavailable.png")).toString();
            }
        });

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each listener is detached through a reference on the same path it was added to.
        ExtraChargesRef.removeEventListener(extraChargesListener);
        CounterRef.child("ItemSequence").removeEventListener(sequenceListener);
        myRef.removeEventListener(subCategoriesListener);
    }

    /**
     * Marks every empty required field instead of stopping at the first; stock counts only when
     * xManageStock is "T".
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
        String Discription = mItemDiscription.getText().toString();
        if (TextUtils.isEmpty(Discription)) {
            mItemDiscription.setError("Required.");
            valid = false;
        } else {
            mItemDiscription.setError(null);
        }

        if (xManageStock.equals("T")) {
            String mStock = mItemStock.getText().toString();
            if (TextUtils.isEmpty(mStock)) {
                mItemStock.setError("Required.");
                valid = false;
            } else {
                mItemStock.setError(null);
            }
        }


        return valid;
    }

    /**
     * Static image helpers that need no fragment state.
     */
    public static class CompressFile {
        @Nullable
        public static File getCompressedImageFile(File file, Context mContext) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first decode only reads the image size into outWidth and outHeight; no
                // pixels are loaded.
                options.inJustDecodeBounds = true;
                if (getFileExt(file.getName()).equals("png") || getFileExt(file.getName()).equals("PNG")) {
                    options.inSampleSize = 6;
                } else {
                    options.inSampleSize = 6;
                }

                FileInputStream fis = new FileInputStream(file);
                BitmapFactory.decodeStream(fis, null, options);
                fis.close();

                // Doubles scale while halving once more would leave both sides at least 100. For a
                // 1600x1200 image: 800/600 gives 2, 400/300 gives 4, 200/150 gives 8, then 100/75
                // stops, so it decodes at 200x150.
                int scale = 1;
                while (options.outWidth / scale / 2 >= 100 && options.outHeight / scale / 2 >= 100) {
                    scale *= 2;
                }

                // Decode with inSampleSize
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                fis = new FileInputStream(file);
                Bitmap mBitmap = BitmapFactory.decodeStream(fis, null, o2);


                // Orientation is read from the original file, since the decoded bitmap carries no
                // EXIF data.
                ExifInterface ei = new ExifInterface(file.getAbsolutePath());
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                // Any other orientation, flips and undefined included, leaves the bitmap as
                // decoded.
                switch (orientation) {

                    case ExifInterface.ORIENTATION_ROTATE_90:
                        mBitmap = rotateImage(mBitmap, 90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        mBitmap = rotateImage(mBitmap, 180);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        mBitmap = rotateImage(mBitmap, 270);
                        break;

                }

                fis.close();


                File folder = new File(Environment.getExternalStorageDirectory()
                        + "/FolderName");
                boolean create = true;

                // mkdir creates only this last folder, and create turns false if that fails.
                if (!folder.exists())
                    create = folder.mkdir();

                if (create) {

                    File outFile = new File(new File(folder.getAbsolutePath()),
                            file.getName());

                    if (outFile.exists())
                        outFile.delete();

                    FileOutputStream outputStream = new FileOutputStream(outFile);

                    // The extension picks the format: png or PNG is written as PNG, anything else
                    // as JPEG at quality 100.
                    if (getFileExt(file.getName()).equals("png") || getFileExt(file.getName()).equals("PNG")) {
                        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    } else {
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    }
                    return outFile;
                }

                return null;
            } catch (Exception e) {
            }
            return null;
        }

        public static String getFileExt(String fileName) {
            // Returns the text after the last dot: "photo.JPG" gives "JPG" and "a.b.png" gives
            // "png". With no dot, lastIndexOf gives -1, so the start is 0 and the whole name comes
            // back.
            return fileName.substring((fileName.lastIndexOf(".") + 1), fileName.length());
        }

        /**
         * Returns a new bitmap rotated by angle degrees; for 90 or 270 the width and height swap.
         * The last argument filters the rotated pixels.
         */
        public static Bitmap rotateImage(Bitmap source, float angle) {

            Matrix matrix = new Matrix();
            matrix.postRotate(angle);

            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                    matrix, true);
        }
    }
}

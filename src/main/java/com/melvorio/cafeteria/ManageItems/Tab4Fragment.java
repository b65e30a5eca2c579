/*
 * Lets a user pick an existing menu item of the cafe, edit its name, price, description,
 * availability and kitchen flag, optionally replace its image, and save the changes to Firebase
 * Realtime Database. onCreateView attaches a child listener to the cafe's Items node. That
 * listener fills an in-memory list and a parallel key list, which a searchable ListView shows
 * through an adapter. Clicking an entry copies it into the form and sets the item ID and
 * sub-category fields; the image button, onActivityResult and the submit handler all read these. A
 * new image is uploaded to Firebase Storage first, and its download URL is kept so that submit
 * saves it with the other fields.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterEditItems;
import com.melvorio.cafeteria.ArrayLists.ArrayListEditItems;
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

public class Tab4Fragment extends Fragment
{

    private static final String TAG = "Tab4Fragment";
    private EditText mItemName;
    private EditText mItemPrice;
    private EditText mItemDiscription;
    private ImageButton mItemImage;
    private Button submit;
    private CheckBox mAvailable;
    private CheckBox mKitchenNeed;
    private ImageView mPreview;
    /**
     * Request code passed to startActivityForResult by the image button; onActivityResult acts
     * only on this code.
     */
    private static final int Gallary_Intent = 2;
    private ArrayAdapterEditItems arrayAdapter ;
    private ArrayList<ArrayListEditItems> arrayListEditItems ;
    /**
     * Parallel to arrayListEditItems: entry i is the database key of item i. onChildAdded appends
     * to both lists together, so onChildChanged can find an item's position by its key.
     */
    private ArrayList<String> keys;
    private ListView listviewsearch ;
    private EditText searchView ;
    private String filePath;
    /**
     * URL written as ImageUrl on submit. It is set from the picked item on click and replaced by
     * the download URL after a successful upload.
     */
    private String ItemImageUrl ;
    /**
     * Loading dialog built in onViewCreated and shown while an image upload is in progress.
     */
    private AlertDialog alertD ;


    private FirebaseAuth mAuth;


    /**
     * Cafe name read from LoginActivity defaults; it is the root path for both the database items
     * and the stored images.
     */
    String getReferance ;
    public String resPostion;
    /**
     * Stock of the snapshot currently being read by the child listener; it becomes 0 when
     * CurrentStock is absent.
     */
    private long xStock = 0 ;

    DatabaseReference ItemRef  , myRef;
    private ChildEventListener itemsListener;
    FirebaseDatabase database =  FirebaseDatabase.getInstance();
    private StorageReference mStorage;

    private String key ;
    /**
     * xItemID and xSubCat hold the item picked from the list; the others are scratch values used
     * while a snapshot is copied into a list entry.
     */
    private String xItemID , xItemName , xAvailable , xKitchenNeed ,xSubCat , xDescription , xImagePath , xItemPrice;

    public Tab4Fragment()
    {
        // Runs when the fragment is instantiated, after the database field initializer, so
        // database is already set here.
        mAuth = FirebaseAuth.getInstance();
        myRef = database.getReference();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignores other request codes and cancelled picks. On a successful pick, data carries the
        // chosen image's content Uri.
        if(requestCode == Gallary_Intent && resultCode == Activity.RESULT_OK)
        {
            final Uri uri = data.getData();
            filePath = PathUtil.getPath(getView().getContext(), uri);
            alertD.show();
            // mStorage was set on item click to <cafe>/ItemsImages/<itemID>.png, so the upload
            // writes over any earlier image of the same item.
            mStorage.putFile(uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    Toast.makeText(getContext() ,  "Upload Done!", Toast.LENGTH_SHORT).show();
                    // The upload only stores the bytes; a second request fetches the public URL
                    // that is later saved in the database.
                    mStorage.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            ItemImageUrl = uri.toString();

                            // The new URL is only kept in ItemImageUrl here; the database is
                            // updated only when Submit is pressed.
                            Picasso.get().load(ItemImageUrl).centerCrop().resize(3000, 1500).placeholder(R.drawable.nopicavailable).error(R.drawable.nopicavailable).into(mPreview);
                            // The dialog cannot be dismissed with Back, so it closes only here,
                            // after the URL arrives, or when the upload or this request fails.
                            alertD.cancel();
                            Log.v("complete" ,"complete2" );
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            alertD.cancel();
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    alertD.cancel();
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }






    /**
     * Downsamples an image file, applies its EXIF rotation and writes the result as a file of the
     * same name in a folder on external storage. Returns null on any failure.
     */
    public static class CompressFile {

        public static File getCompressedImageFile(File file, Context mContext) {
            try {
                // BitmapFactory options to downsize the image
                BitmapFactory.Options options = new BitmapFactory.Options();

                // With inJustDecodeBounds set, the decode below reads only the image size into
                // outWidth and outHeight and returns no pixels.
                options.inJustDecodeBounds = true;
                // factor of downsizing the image

                if(getFileExt(file.getName()).equals("png") || getFileExt(file.getName()).equals("PNG")){
                    options.inSampleSize =6;
                }else{
                    options.inSampleSize = 6;
                }

                FileInputStream fis = new FileInputStream(file);
                BitmapFactory.decodeStream(fis, null, options);
                fis.close();

                // Doubles the sample size while both halved sides stay at least 100 px. Example:
                // 800x600 gives 400x300, then 200x150, then stops at 100x75, so scale is 4 and the
                // decoded bitmap is about 200x150.
                int scale = 1;
                while(options.outWidth/scale/2>=100 && options.outHeight/scale/2>=100) {
                    scale *= 2;
                }

                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                fis = new FileInputStream(file);
                Bitmap bitmap = BitmapFactory.decodeStream(fis, null, o2);

                // The decoded bitmap ignores EXIF orientation, so this rotation is needed to make
                // it upright. Any other orientation value leaves it unchanged.
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap= rotateImage(bitmap, 90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap= rotateImage(bitmap, 180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap= rotateImage(bitmap, 270);
                        break;
                }
                fis.close();

                // If the folder is missing and mkdir fails, the method returns null instead of a
                // file.
                File destFile = new File(Environment.getExternalStorageDirectory() + "/FolderName");
                boolean success = true;
                if (!destFile.exists()) {
                    success = destFile.mkdir(); // Directory Created here.
                }
                if (success) {

                    File dir = new File(destFile.getAbsolutePath());
                    File file2 = new File(dir, file.getName());
                    // Deletes any old copy first so the new bitmap fully replaces it.
                    if(file2.exists())
                        file2.delete();
                    FileOutputStream out = new FileOutputStream(file2);
                    // PNG input stays PNG and everything else becomes JPEG; the quality of 100
                    // means size is reduced only by the downsampling above.
                    if(getFileExt(file.getName()).equals("png") || getFileExt(file.getName()).equals("PNG")){
                        bitmap.compress(Bitmap.CompressFormat.PNG,100,out);
                    }else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }

                    return file2;
                }
                return null;
            } catch (Exception e) {
                return null;
            }

        }

        public static String getFileExt(String fileName){
            // Returns the text after the last dot, for example "photo.PNG" gives "PNG". A name
            // with no dot gives lastIndexOf -1, so the whole name is returned.
            return fileName.substring((fileName.lastIndexOf(".") + 1), fileName.length());

        }
        public static Bitmap rotateImage(Bitmap source, float angle) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // Builds a new bitmap through the rotation matrix with filtering on. For 90 and 270
            // degrees, width and height swap.
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                    matrix, true);
        }
    }


    /**
     * Runs after onCreateView returns. getView() is non-null only from here on, so the dialog is
     * built here. Submit stays hidden until an item is picked from the list.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        int permission = ContextCompat.checkSelfPermission(getView().getContext()
                , Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The image button and preview are made visible only when storage permission is granted;
        // otherwise they keep the visibility set in the layout.
        if (permission == PackageManager.PERMISSION_GRANTED) {
            mPreview.setVisibility(View.VISIBLE);
            mItemImage.setVisibility(View.VISIBLE);
        }

        View message = LayoutInflater.from(getView().getContext()).inflate(R.layout.prompt_loading, null);
        alertD = new AlertDialog.Builder(getView().getContext()).create();
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertD.setCancelable(false); // This blocks the 'BACK' button
        alertD.setView(message);

        submit.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.tab4_fragment , container , false);

        submit = view.findViewById(R.id.Submit);
        mItemName = view.findViewById(R.id.ItemName);
        mItemPrice = view.findViewById(R.id.ItemPrice);
        mItemDiscription = view.findViewById(R.id.ItemDiscription_text);
        mItemImage = view.findViewById(R.id.ItemImage);
        mAvailable = view.findViewById(R.id.Available);
        mKitchenNeed = view.findViewById(R.id.NeedKitchen);
        mPreview = view.findViewById(R.id.mPreview);
        searchView = view.findViewById(R.id.search_box);
        listviewsearch = view.findViewById(R.id.list);


        // The list stays hidden until the search text changes, since afterTextChanged is what
        // shows it.
        listviewsearch.setVisibility(View.INVISIBLE);

        submit.setVisibility(View.GONE);

        arrayListEditItems = new ArrayList<ArrayListEditItems>();
        keys = new ArrayList<>();
        arrayAdapter = new ArrayAdapterEditItems(view.getContext(), arrayListEditItems);
        listviewsearch.setAdapter(arrayAdapter);

        // Both the database path and the storage path below depend on this value.
        getReferance = LoginActivity.getDefaults("CafeName" ,getContext());

        ItemRef = FirebaseDatabase.getInstance().getReference(getReferance).child("Items");

        // Replaced with the real item path on each list click. The image button refuses to pick an
        // image before a click, so no upload uses this initial reference.
        mStorage = FirebaseStorage.getInstance().getReference().child(getReferance).child("ItemsImages").child(xItemID + ".png");
        // The listener is kept so onDestroyView can remove it. onChildAdded fires once for every
        // existing item and then for each new one.
        itemsListener = ItemRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // ID and sub-category are locals: the fields hold the item picked from the list.
                String xItemID = dataSnapshot.getKey();
                xItemName = dataSnapshot.child("Name").getValue().toString();
                xItemPrice = dataSnapshot.child("Price").getValue().toString();
                xDescription = dataSnapshot.child("Description").getValue().toString();
                xAvailable = dataSnapshot.child("Available").getValue().toString();
                xKitchenNeed = dataSnapshot.child("KitchenNeed").getValue().toString();
                String xSubCat = dataSnapshot.child("SubCatID").getValue().toString();
                xImagePath = dataSnapshot.child("ImageUrl").getValue().toString();
                try {
                    // A missing CurrentStock gives null, and unboxing that null into the long
                    // field throws the NullPointerException caught below.
                    xStock = (Long)dataSnapshot.child("CurrentStock").getValue();
                }catch (NullPointerException e)
                {
                    xStock = 0;
                }
                // Must be added in the same step as the list entry so the two lists keep the same
                // indices.
                keys.add(xItemID);

                arrayListEditItems.add(new ArrayListEditItems(xItemName, xItemPrice , xDescription , xItemID ,xAvailable , xImagePath , xSubCat , xKitchenNeed ,xStock));
                arrayAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                dataSnapshot.getChildren().iterator();

                String xItemID = dataSnapshot.getKey();
                xItemName = dataSnapshot.child("Name").getValue().toString();
                xItemPrice = dataSnapshot.child("Price").getValue().toString();
                xDescription = dataSnapshot.child("Description").getValue().toString();
                xAvailable = dataSnapshot.child("Available").getValue().toString();
                xKitchenNeed = dataSnapshot.child("KitchenNeed").getValue().toString();
                String xSubCat = dataSnapshot.child("SubCatID").getValue().toString();
                xImagePath = dataSnapshot.child("ImageUrl").getValue().toString();
                xStock = dataSnapshot.child("CurrentStock").getValue() == null ? 0 : (Long) dataSnapshot.child("CurrentStock").getValue();

                key = dataSnapshot.getKey();
                // A key not yet seen gives -1, and the change is ignored; otherwise the entry at
                // the same position is replaced in place.
                int index = keys.indexOf(key);
                if(index!=-1) {
                    arrayListEditItems.set(index, new ArrayListEditItems(xItemName, xItemPrice , xDescription , xItemID ,xAvailable , xImagePath , xSubCat , xKitchenNeed,xStock));
                    arrayAdapter.notifyDataSetChanged();
                }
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

        listviewsearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

                // getItem is read through the adapter, so the position refers to the row as
                // currently shown by the adapter.
                String itemName = arrayAdapter.getItem(position).getmItemName();
                mItemName.setText(arrayAdapter.getItem(position).getmItemName());
                mItemPrice.setText(arrayAdapter.getItem(position).getmItemPrice());
                mItemDiscription.setText(arrayAdapter.getItem(position).getDiscription());
                ItemImageUrl = arrayAdapter.getItem(position).getmImagePath();
                xItemID = arrayAdapter.getItem(position).getmItemID();
                xSubCat = arrayAdapter.getItem(position).getmSubCat();
                // Points uploads at this item's image path, so a picked image is saved under the
                // selected item's ID.
                mStorage = FirebaseStorage.getInstance().getReference().child(getReferance).child("ItemsImages").child(xItemID + ".png");
                if(!ItemImageUrl.isEmpty()) {
                    Picasso.get().load(ItemImageUrl).centerCrop().resize(3000, 1500).placeholder(R.drawable.nopicavailable).error(R.drawable.nopicavailable).into(mPreview);
                }
                // Flags are stored as numbers, and their toString gives "1" or "0". Only "1"
                // checks the box, so any other value counts as unchecked.
                if(!arrayAdapter.getItem(position).getmAvailable().equals("1"))
                {
                    mAvailable.setChecked(false);
                }else
                {
                    mAvailable.setChecked(true);
                }
                if(arrayAdapter.getItem(position).getmKitchenNeed().equals("1"))
                {
                    mKitchenNeed.setChecked(true);
                }else
                {
                    mKitchenNeed.setChecked(false);
                }

                // Setting the text fires afterTextChanged, which shows the list again. Hiding the
                // list must therefore come after this line.
                searchView.setText(itemName);
                listviewsearch.setVisibility(View.GONE);
                submit.setVisibility(View.VISIBLE);

            }
        });

        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                arrayAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                listviewsearch.setVisibility(View.VISIBLE);
                // The query is lowercased before filtering; an empty query is passed to the filter
                // too.
                String text = searchView.getText().toString().toLowerCase();
                arrayAdapter.filter(text);
                arrayAdapter.notifyDataSetChanged();

            }
        });

        mItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The storage path is built from xItemID, so picking an image without a selected
                // item is refused.
                if (xItemID == null) {
                    Toast.makeText(v.getContext(), "Choose an item first!", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent gallaryIntent = new Intent(Intent.ACTION_PICK);
                gallaryIntent.setType("image/*");
                // The result returns to onActivityResult with request code Gallary_Intent.
                startActivityForResult(gallaryIntent, Gallary_Intent);
            }

        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                if(!validateForm())
                {
                    return;
                }

                // updateChildren writes only these keys, so other stored fields such as
                // CurrentStock stay unchanged.
                Map<String, Object> map = new HashMap<>();
                map.put("Name", mItemName.getText().toString());
                map.put("Price", mItemPrice.getText().toString());
                map.put("Description", mItemDiscription.getText().toString());
                map.put("SubCatID", xSubCat);
                map.put("ImageUrl" , ItemImageUrl);
                if(mAvailable.isChecked())
                {
                    // Written as integers 1 or 0. When the listener reads them back, toString
                    // gives "1" or "0", which the click handler compares against.
                    map.put("Available" , 1);
                }
                else {
                    map.put("Available",0);
                }

                if(mKitchenNeed.isChecked())
                {
                    map.put("KitchenNeed" , 1);
                }
                else {
                    map.put("KitchenNeed",0);
                }


                // xItemID is non-null here: Submit becomes visible only after an item click, and
                // it is hidden again once a save succeeds.
                ItemRef.child(xItemID).updateChildren(map, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        // On failure the form keeps its values, so the user can retry.
                        if (databaseError != null) {
                            Toast.makeText(getView().getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mItemName.setText(null);
                        // Clearing the ID makes the image button refuse uploads until another item
                        // is picked.
                        xItemID = null;
                        xItemName= null;
                        xImagePath= null;
                        xDescription= null;
                        xKitchenNeed= null;
                        xAvailable= null;
                        xItemPrice= null;
                        mItemPrice.setText(null);
                        mItemDiscription.setText(null);
                        // Clearing the search text fires afterTextChanged, which shows the list;
                        // it is hidden again a few lines below.
                        searchView.setText(null);
                        mPreview.setImageResource(R.drawable.nopicavailable_615);
                        submit.setVisibility(View.GONE);
                        listviewsearch.setVisibility(View.GONE);

                        Toast.makeText(getView().getContext(), "Item Changed !", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the listener would keep updating the lists after the view is gone, and
        // each new onCreateView would add a second listener.
        ItemRef.removeEventListener(itemsListener);
    }

    /**
     * Checks all three fields rather than stopping at the first empty one, so every empty field
     * shows its error. Only emptiness is checked, and the price text is saved as typed.
     */
    private boolean validateForm() {
        boolean result = true;
        if (TextUtils.isEmpty(mItemName.getText().toString())) {
            mItemName.setError("Required.");
            result = false;
        } else {
            mItemName.setError(null);
        }
        if (TextUtils.isEmpty(mItemPrice.getText().toString())) {
            mItemPrice.setError("Required.");
            result = false;
        } else {
            mItemPrice.setError(null);
        }
        if (TextUtils.isEmpty(mItemDiscription.getText().toString())) {
            mItemDiscription.setError("Required.");
            result = false;
        } else {
            mItemDiscription.setError(null);
        }
        return result;
    }




}

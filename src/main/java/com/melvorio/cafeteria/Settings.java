/*
 * Edits a cafe's shared settings, held in Firebase Realtime Database under the node named by the
 * stored "CafeName" value and its "ExtraCharges" child. onCreate points the database and storage
 * references at that cafe. It then registers value listeners that copy each stored value into a
 * text field or switch, and wires the upload button to a gallery pick. onActivityResult uploads
 * the picked image to a fixed storage path and keeps its download URL in ItemImageUrl, which Save
 * later writes with the other fields in one updateChildren call. A new logo therefore reaches the
 * database only if Save runs after that URL has arrived.
 */
package com.melvorio.cafeteria;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.Tools.PathUtil;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class Settings extends AppCompatActivity {
    private ImageView mPreview;
    private EditText mTax;
    private EditText mServiceCharge;
    private EditText mCurrencySymbol;
    private StorageReference mStorage;
    private Switch mRemoveKitchen;
    private Switch mRemoveDelivery;
    private Switch mRemoveKitchenStatus;
    private Switch mManageStock;
    private Switch mEnableNegativeStock;
    /**
     * Request code passed to startActivityForResult for the gallery pick; onActivityResult acts
     * only on results that carry this code together with RESULT_OK.
     */
    private static final int Gallary_Intent =2;
    private FirebaseDatabase database;
    private DatabaseReference ExtraChargesRef;
    /**
     * The flag fields below hold the stored strings, where "T" means on. The two stock flags start
     * at "F", so the checks after their try blocks always compare against a value, even when the
     * database has none.
     */
    private String Tax;
    private String ServiceCharge;
    private String CurrencySymbol;
    private String xRemoveKitchen;
    private String xRemoveDelivery;
    private String xRemoveKitchenStatus;
    private String xManageStock="F";
    private String xEnableNegativeStock="F";
    private String CafeLogo;
    private String getReferance;
    /**
     * Download URL of the most recently uploaded logo. It stays null until an upload finishes, and
     * Save includes CafeLogoUrl only when it is set.
     */
    private String ItemImageUrl;
    private Uri uri1;
private String filePath;
    /**
     * Points at the database root. onCreate replaces ExtraChargesRef with the cafe's ExtraCharges
     * node before any listener or Save uses it.
     */
    public Settings() {
        database = FirebaseDatabase.getInstance();
        ExtraChargesRef =database.getReference();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ImageButton imageButton =findViewById(R.id.upload);
        mTax=findViewById(R.id.Tax);
        mServiceCharge=findViewById(R.id.ServiceCharge);
        mRemoveKitchenStatus =findViewById(R.id.Remove_kitchen_Status);
        mRemoveKitchen =findViewById(R.id.Remove_kitchen);
        mManageStock =findViewById(R.id.Manage_Stock);
        mEnableNegativeStock =findViewById(R.id.Enable_negarive_Stock);
        mCurrencySymbol=findViewById(R.id.Currency_Symbol);
        mPreview=findViewById(R.id.CafeLogo);
        // The cafe name names the database node, the storage folder and the storage file. A name
        // of "Cafe" gives the storage path Cafe/Cafe.png and the database path Cafe/ExtraCharges.
        getReferance = LoginActivity.getDefaults("CafeName", getApplicationContext());
        setTitle(getReferance+" Settings");
        mStorage = FirebaseStorage.getInstance().getReference().child(getReferance).child(getReferance+".png");
        ExtraChargesRef= FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        // Each addValueEventListener fires once with the current ExtraCharges snapshot and again
        // after every change to it. The fields therefore refresh while the screen is open,
        // including after Save writes.
        ExtraChargesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Tax = dataSnapshot.child("Tax").getValue().toString();

                mTax.setText(Tax);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        ExtraChargesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ServiceCharge = dataSnapshot.child("ServiceCharge").getValue().toString();

                mServiceCharge.setText(ServiceCharge);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        ExtraChargesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // If CurrencySymbol is absent, getValue() returns null and the
                // NullPointerException is caught, so the field keeps whatever it already showed.
                try{
                CurrencySymbol = dataSnapshot.child("CurrencySymbol").getValue().toString();

                mCurrencySymbol.setText(CurrencySymbol);}
                catch (NullPointerException e){}
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        ExtraChargesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try{
                    xRemoveKitchen = dataSnapshot.child("RemoveKitchen").getValue().toString();

                // Only "T" checks the switch; "F" or any other value leaves the switch in its
                // current state.
                if (xRemoveKitchen.equals("T")){
                    mRemoveKitchen.setChecked(true);
                }}catch (NullPointerException e){

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        ExtraChargesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try{
                xRemoveDelivery = dataSnapshot.child("RemoveDelivery").getValue().toString();

                if (xRemoveDelivery.equals("T")){
                    mRemoveDelivery.setChecked(true);
                }}catch (NullPointerException e){

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        ExtraChargesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try{
                    xRemoveKitchenStatus = dataSnapshot.child("RemoveKitchenStatus").getValue().toString();

                if (xRemoveKitchenStatus.equals("T")){
                    mRemoveKitchenStatus.setChecked(true);
                }}catch (NullPointerException e){

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        ExtraChargesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                CafeLogo = dataSnapshot.child("CafeLogoUrl").getValue().toString();
                Log.v("CafeLogo","Logo"+CafeLogo);
                // Picasso's centerCrop needs a target size, so resize sets the output to 2500 by
                // 1500 pixels before cropping. The placeholder shows while loading, and the same
                // drawable is shown if loading fails.
                Picasso.get().load(CafeLogo).centerCrop().resize(2500,1500).placeholder(R.drawable.your_logo_here).error(R.drawable.your_logo_here).into(mPreview);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        ExtraChargesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
// When ManageStock is missing, the catch keeps the previous value, which starts as "F", so the
// check below never sees null.
try{
    xManageStock = dataSnapshot.child("ManageStock").getValue().toString();
    Log.v("CafeLogo","Logo"+xManageStock);}catch (NullPointerException e){

}
                if (xManageStock.equals("T")){
                    mManageStock.setChecked(true);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        ExtraChargesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try{
                // Uses the same fallback as ManageStock: a missing EnableNegativeStock keeps its
                // last value, which is "F" at first.
                xEnableNegativeStock = dataSnapshot.child("EnableNegativeStock").getValue().toString();
                Log.v("CafeLogo","Logo"+xEnableNegativeStock);}catch (NullPointerException e){

                }
                if (xEnableNegativeStock.equals("T")){
                    mEnableNegativeStock.setChecked(true);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });



        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent imageIntent = new Intent(Intent.ACTION_PICK);
                imageIntent.setType("image/*");
                startActivityForResult(imageIntent, Gallary_Intent);

            }
        });

    }
    /**
     * Makes a downsampled copy of an image file in a folder on external storage, turned upright
     * according to its EXIF orientation, and returns that copy. It returns null if the folder
     * cannot be made or if any step throws.
     */
    private static class CompressFile {
        public static File getCompressedImageFile(File file, Context mContext) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inSampleSize=6;
                // by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
                // you try the use the bitmap here, you will get null.
                if (getFileExt(file.getName()).equals("png") || getFileExt(file.getName()).equals("PNG")){
                    options.inSampleSize=6;
                }

                FileInputStream fis = new FileInputStream(file);
                BitmapFactory.decodeStream(fis, null, options);
                fis.close();
                // Largest power-of-two sample size that keeps both sides at least 100px
                int scale = 1;
                // Worked example: if the bounds report 1600 by 1200, the loop takes scale from 1
                // to 2, 4 and 8, then stops because 1200/8/2 is 75. The bitmap is then decoded at
                // about 200 by 150.
                while (options.outWidth / scale / 2 >= 100
                        && options.outHeight / scale / 2 >= 100) {
                    scale *= 2;
                }
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inSampleSize = scale;
                fis = new FileInputStream(file);
                Bitmap bitmap = BitmapFactory.decodeStream(fis, null, options2);
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                // A missing orientation tag yields the default 0, which matches no case, so the
                // bitmap is kept as decoded.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = rotateImage(bitmap, 90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = rotateImage(bitmap, 180);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        bitmap = rotateImage(bitmap, 270);
                        break;
                    default:
                }
                fis.close();
                File dir = new File(Environment.getExternalStorageDirectory() + "/FolderName");// write folder name which u want to create
                boolean success = true;
                if (!dir.exists())
                    success = dir.mkdir();
                if (success) {
                    File destFile = new File(dir.getAbsolutePath(),
                            file.getName());
                    // An earlier copy with the same name is deleted so the new output replaces it.
                    if (destFile.exists())
                        destFile.delete();
                    FileOutputStream out = new FileOutputStream(destFile);
                    // The check is case-sensitive: only "png" or "PNG" extensions stay PNG, and
                    // every other extension is written as JPEG at quality 100.
                    if (getFileExt(file.getName()).equals("png") || getFileExt(file.getName()).equals("PNG")){
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    return destFile;
                } else {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
        }

        private static String getFileExt(String fileName) {
            // Returns the text after the last dot. For a name without a dot, lastIndexOf gives -1,
            // so the substring starts at 0 and the whole name comes back.
            return fileName.substring((fileName.lastIndexOf(".") + 1), fileName.length());
        }

        private static Bitmap rotateImage(Bitmap bitmap, float angle) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // The filter flag smooths the rotated pixels. For 90 or 270 degrees, the new bitmap
            // has its width and height swapped.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        }
    }
    /**
     * Called from the layout; leaves the screen without writing anything.
     */
    public void Cancel(View v){
        onBackPressed();
    }

    /**
     * Gathers the fields into one map, so updateChildren changes only the listed children of
     * ExtraCharges and leaves the others in place.
     */
    public void Save(View v){
        Map<String, Object> update = new HashMap<>();
        // An empty Tax field is shown as 0, but nothing is put for Tax, so the stored value stays
        // as it was. ServiceCharge below works the same way.
        if (mTax.getText().toString().isEmpty()) {
            mTax.setText("0");
        }else {
            update.put("Tax", mTax.getText().toString());
        }
        if (mServiceCharge.getText().toString().isEmpty()) {
            mServiceCharge.setText("0");
        }else {
            update.put("ServiceCharge", mServiceCharge.getText().toString());
        }
        if (ItemImageUrl!= null){
            update.put("CafeLogoUrl",ItemImageUrl);
        }
        if (mCurrencySymbol.getText().toString()!= null){
            update.put("CurrencySymbol",mCurrencySymbol.getText().toString());
        }else {
            update.put("CurrencySymbol","USD");
        }
        // Each switch is stored as "T" when checked and "F" otherwise, the form that the listeners
        // in onCreate read back.
        if (mRemoveKitchen.isChecked()){
            update.put("RemoveKitchen","T");
        }else {
            update.put("RemoveKitchen","F");

        }
        if (mRemoveKitchenStatus.isChecked()){
            update.put("RemoveKitchenStatus","T");
        }else {
            update.put("RemoveKitchenStatus","F");

        }
        if (mManageStock.isChecked()){
            update.put("ManageStock","T");
        }else {
            update.put("ManageStock","F");

        }
        if (mEnableNegativeStock.isChecked()){
            update.put("EnableNegativeStock","T");
        }else {
            update.put("EnableNegativeStock","F");

        }
        // The completion listener leaves the screen once the write ends, whether or not
        // databaseError is set.
        ExtraChargesRef.updateChildren(update, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                onBackPressed();
            }
        });

    }
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns a result other than RESULT_OK and is ignored, so the previous
        // logo and ItemImageUrl stay as they were.
        if (requestCode == Gallary_Intent && resultCode == RESULT_OK) {

            Uri uri = data.getData();
            // filePath is only kept in the field; the upload itself sends the content Uri
            // directly.
            filePath = PathUtil.getPath(this, uri);
            // Every upload writes to the same storage object, so a new logo replaces the old file.
            // The download URL is requested only inside the success callback, so it names the
            // object just written.
            mStorage.putFile(uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    Toast.makeText(Settings.this, "Upload Done!", Toast.LENGTH_SHORT).show();

                    mStorage.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            // Kept for Save to write as CafeLogoUrl. The preview shows the new
                            // image at once, before anything reaches the database.
                            ItemImageUrl = uri.toString();
                            Picasso.get().load(ItemImageUrl).centerCrop().resize(2500,1500).placeholder(R.drawable.your_logo_here).error(R.drawable.your_logo_here).into(mPreview);
                            Log.v("complete","complete2");

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                        }
                    });
                }
            });
        }
    }




}

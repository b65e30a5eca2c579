/*
 * Lets a signed-in user view and edit their cafeteria profile, kept in Firebase Realtime Database
 * under the cafe name and user id, with the profile picture in Firebase Storage. onCreate builds
 * both references and attaches a live listener that fills the text fields and records the loaded
 * values. It also fetches the stored picture's download URL to display it. Tapping the picture
 * opens an image picker, and onActivityResult uploads the chosen image to the same storage path
 * and reloads it. Save compares each field with the last loaded value and writes only the changed
 * ones, while onDestroy detaches the listener attached in onCreate.
 */
package com.melvorio.cafeteria;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.Tools.CropCircleTransformation;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;

public class UserProfile extends AppCompatActivity {
    private static final String TEMP_PHOTO_FILE = "temporary_holder.jpg";
    /**
     * Set in onActivityResult to the URI of the 512 x 512 copy saved to the gallery.
     */
    Uri scaledImageUri;
    FirebaseDatabase database=FirebaseDatabase.getInstance();
    /**
     * Request code 2 for the picker; the permission request uses 1, so the two results are told
     * apart by code.
     */
    private static final int Gallary_Intent=2;
    private FirebaseAuth mAuth=FirebaseAuth.getInstance();
    /**
     * The mUser* strings hold the last values the database listener delivered; the save handler
     * compares the text fields against them to decide which nodes to write.
     */
    private String mUserLocation;
    private EditText mUserLocationText;
    private String mUserMobile;
    private EditText mUserMobileText;
    private String mUserName;
    private EditText mUserNameText;
    private String mUserPassword;
    private EditText mUserPasswordText=null;
    private Button mSave;
    private Button mCancel;
    private ImageView mProfileImage;
    DatabaseReference myRef = database.getReference();
    /**
     * The listener is attached to and removed from this same reference, so it must not be
     * reassigned between onCreate and onDestroy.
     */
    DatabaseReference UserRef;
    private ValueEventListener UserListener;
    /**
     * Cafe name that starts both the database path and the storage path.
     */
    String getReferance;

    private String mUserEmail;
    private EditText mUserEmailText;
    /**
     * Starts as a resource URI and is replaced by the storage download URL once one is fetched;
     * Save sends it as the auth profile photo.
     */
    private Uri UserProfilePictureUri=Uri.parse("android.resource://com.melvorio.cafeteria/drawable/profile.png");
    /**
     * Path cafe/ProfileImage/uid/profile.png; the startup lookup and every upload use it, so a new
     * upload replaces the previous picture.
     */
    private StorageReference mStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

       // Read through LoginActivity.getDefaults with key "CafeName"; both references below are
       // built from it.
       getReferance = LoginActivity.getDefaults("CafeName", getApplicationContext());

        // Requires a signed-in user, because getUid is called on getCurrentUser() without a check.
        this.mStorage = FirebaseStorage.getInstance().getReference().child(getReferance).child("ProfileImage").child(this.mAuth.getCurrentUser().getUid()).child("profile.png");
        this.UserRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("Users").child(this.mAuth.getCurrentUser().getUid());
        Log.v("cafe","cafe"+UserRef);

        this.mUserNameText = findViewById(R.id.Username);
        this.mUserEmailText = findViewById(R.id.UserEmail);
        this.mUserMobileText = findViewById(R.id.UserMobile);
        this.mUserLocationText = findViewById(R.id.UserLocaiton);
        this.mUserPasswordText = findViewById(R.id.UserPassword);
        this.mProfileImage = findViewById(R.id.ProfileImage);
        this.mCancel = findViewById(R.id.UserCancel);
        this.mSave = findViewById(R.id.UserSave);
        // Holds the field's text at creation time; the save handler reads the field again when the
        // password update runs.
        this.mUserPassword=this.mUserPasswordText.getText().toString();
        // Captured as final so the anonymous click and completion listeners below can call update
        // methods on it.
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();




        // Without the permission the image is hidden, so
        // the picker can't be opened until onRequestPermissionsResult shows it again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            this.mProfileImage.setVisibility(View.GONE);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            Toast.makeText(this, "The Application Right Is Mandatory to Add photo!", Toast.LENGTH_SHORT).show();
        } else {
            this.mProfileImage.setVisibility(View.VISIBLE);
        }
        // Until onDestroy, this listener fires again on every change to the user node, so it
        // overwrites whatever is in the fields each time. Name, Email, Location and Mobile must
        // all exist under the node, because each value is converted with toString().
        this.UserRef.addValueEventListener(UserListener = new ValueEventListener() {
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                UserProfile.this.mUserName = dataSnapshot.child("Name").getValue().toString();
                UserProfile.this.mUserEmail = dataSnapshot.child("Email").getValue().toString();
                UserProfile.this.mUserLocation = dataSnapshot.child("Location").getValue().toString();
                UserProfile.this.mUserMobile = dataSnapshot.child("Mobile").getValue().toString();

                Log.v("data", "alldata" + UserProfile.this.mUserMobile + " " + UserProfile.this.mUserEmail + " " + UserProfile.this.mUserName + " " + UserProfile.this.mUserLocation);
                UserProfile.this.mUserLocationText.setText(UserProfile.this.mUserLocation);
                // Only the location field gets the primary colour; the others keep their layout
                // colour.
                UserProfile.this.mUserLocationText.setTextColor(UserProfile.this.getResources().getColor(R.color.colorPrimary));
                UserProfile.this.mUserEmailText.setText(UserProfile.this.mUserEmail);
                UserProfile.this.mUserMobileText.setText(UserProfile.this.mUserMobile);
                UserProfile.this.mUserNameText.setText(UserProfile.this.mUserName);
            }

            // When the read is cancelled, the fields keep whatever the layout gave them and the
            // mUser* values stay null.
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });

        this.mProfileImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The crop, aspect, output and return-data extras ask for a square 512 x 512 crop
                // returned as a bitmap in the result extras; only pickers that support them act on
                // them.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction("android.intent.action.GET_CONTENT");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 512);
                intent.putExtra("outputY", 512);
                intent.putExtra("scale", true);
                try {
                    intent.putExtra("return-data", true);
                    // Gallary_Intent is the request code that onActivityResult checks for.
                    UserProfile.this.startActivityForResult(Intent.createChooser(intent, "Complete action using"), Gallary_Intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
       // On success the current picture is shown as a 512 x 512 circle. On failure, for example
       // when no picture has been uploaded yet, the view and UserProfilePictureUri keep their
       // defaults.
       this.mStorage.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            public void onSuccess(Uri uri) {
               UserProfile.this.UserProfilePictureUri = uri;
               Picasso.get().load(UserProfile.this.UserProfilePictureUri).centerInside().transform(new CropCircleTransformation()).resize(512, 512).placeholder(R.drawable.profile).error(R.drawable.profile).into(UserProfile.this.mProfileImage);
                Log.v("complete", "complete2" + UserProfile.this.UserProfilePictureUri);
            }
        }).addOnFailureListener(new OnFailureListener() {
           public void onFailure(@NonNull Exception exception) {
            }
        });

       this.mSave.setOnClickListener(new View.OnClickListener() {
           public void onClick(View view) {
               // The auth profile gets the field's name and the current photo URI, and only after
               // that succeeds is a password change chained on. All these calls are asynchronous,
               // so onBackPressed runs before any of them completes.
               if (UserProfile.this.UserProfilePictureUri != null) {
                  UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder().setDisplayName(UserProfile.this.mUserNameText.getText().toString()).setPhotoUri(UserProfile.this.UserProfilePictureUri).build();
               user.updateProfile(profileUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                   public void onComplete(@NonNull Task<Void> task) {
                       if (task.isSuccessful()) {
                             // An empty password field skips the password change, so saving
                             // without typing one leaves the password as it was.
                             String newPass = UserProfile.this.mUserPasswordText.getText().toString();
                             if (!TextUtils.isEmpty(newPass)) {
                                 user.updatePassword(newPass).addOnCompleteListener(new OnCompleteListener<Void>() {
                                     @Override
                                     public void onComplete(@NonNull Task<Void> task) {
                                         if (task.isSuccessful()) {
                                           Toast.makeText(UserProfile.this, "User Password updated !", Toast.LENGTH_SHORT).show();
                                         }
                                     }
                                 });
                              }
                         }
                    }
               });
               UserProfile.this.onBackPressed();
                 }
              String newEmail = UserProfile.this.mUserEmailText.getText().toString();
              // The Email node is written only after the auth email change succeeds, so a rejected
              // change leaves the database value as it was.
              if (!newEmail.equals(UserProfile.this.mUserEmail)) {
                 FirebaseAuth.getInstance().getCurrentUser().updateEmail(newEmail).addOnCompleteListener(new OnCompleteListener<Void>() {
                     public void onComplete(@NonNull Task<Void> task) {
                         if (task.isSuccessful()) {

                          FirebaseDatabase.getInstance().getReference().child(getReferance).child("Users").child(UserProfile.this.mAuth.getCurrentUser().getUid()).child("Email").setValue(newEmail);

                             Toast.makeText(UserProfile.this, "User email address updated.", Toast.LENGTH_SHORT).show();
                         }
                      }
                 });
              }


               // Location and mobile exist only in the database. For example, loaded mobile "555"
               // edited to "556" writes just the Mobile node and leaves the other nodes untouched.
               String newLocation = UserProfile.this.mUserLocationText.getText().toString();
              if (!newLocation.equals(UserProfile.this.mUserLocation)) {

                  FirebaseDatabase.getInstance().getReference().child(getReferance).child("Users").child(UserProfile.this.mAuth.getCurrentUser().getUid()).child("Location").setValue(newLocation);
              }

                 String newMobile = UserProfile.this.mUserMobileText.getText().toString();
                 if (!newMobile.equals(UserProfile.this.mUserMobile)) {

                     FirebaseDatabase.getInstance().getReference().child(getReferance).child("Users").child(UserProfile.this.mAuth.getCurrentUser().getUid()).child("Mobile").setValue(newMobile);
                 }
                 String newName = UserProfile.this.mUserNameText.getText().toString();
                 // A changed name is written to the Name node and also sent to auth as the display
                 // name.
                 if (!newName.equals(UserProfile.this.mUserName)) {

                     FirebaseDatabase.getInstance().getReference().child(getReferance).child("Users").child(UserProfile.this.mAuth.getCurrentUser().getUid()).child("Name").setValue(newName);
                     UserProfileChangeRequest userProfileChangeRequest = new UserProfileChangeRequest.Builder().setDisplayName(newName).build();
                     user.updateProfile(userProfileChangeRequest).addOnCompleteListener(new OnCompleteListener<Void>() {
                         @Override
                         public void onComplete(@NonNull Task<Void> task) {
                             if (task.isSuccessful()) {


                             }
                         }
                     });

                 }



              // Leaves the screen as soon as the writes have been started; the completion toasts
              // use this activity as their context.
              UserProfile.this.onBackPressed();

           }
        });

        this.mCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Cancel writes nothing, so any edits in the fields are discarded.
                UserProfile.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here stops the listener from firing and setting text on the views of a
        // destroyed activity.
        UserRef.removeEventListener(UserListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick does not return RESULT_OK, so it uploads nothing.
        if (requestCode == Gallary_Intent && resultCode == RESULT_OK) {
           // The URI the picker returned; it takes priority over the scaled copy made below.
           Uri uri = data.getData();
            Bundle extras = data.getExtras();
            if (extras != null) {
               // The picker may return extras without a cropped bitmap
               Bitmap bitmap = extras.getParcelable("data");
               if (bitmap != null) {
                   // The scaled 512 x 512 copy is saved to the gallery and its URI kept in scaledImageUri.
                   // The upload below uses the URI that the picker returned, or this copy when
                   // the picker returned no URI.
                   this.scaledImageUri = getImageUri(this, Bitmap.createScaledBitmap(bitmap, 512, 512, true));
                   if (uri == null) uri = this.scaledImageUri;
               }

            }

            // The upload target is the same path read at startup, so on success a fresh download
            // URL is fetched and the picture reloaded.
            this.mStorage.putFile(uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    Toast.makeText(UserProfile.this, "Upload Done!", Toast.LENGTH_SHORT).show();
                   UserProfile.this.mStorage.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        public void onSuccess(Uri uri) {
                           UserProfile.this.UserProfilePictureUri = uri;
                           // After an upload the image loads at 700 x 700 with profile_error as
                           // its error image, unlike the 512 x 512 load in onCreate.
                           Picasso.get().load(UserProfile.this.UserProfilePictureUri).centerInside().transform(new CropCircleTransformation()).resize(700, 700).placeholder(R.drawable.profile).error(R.drawable.profile_error).into(UserProfile.this.mProfileImage);
                            Log.v("complete", "complete2");
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                       public void onFailure(@NonNull Exception exception) {

                         }
                    });
                }
            });
        }

    }


    /**
     * Inserts the bitmap into the MediaStore image collection under the title "Title" and parses
     * the content URI string that insertImage returns.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
       ByteArrayOutputStream bytes = new ByteArrayOutputStream();
       inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
       return Uri.parse(MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null));

    }


    /**
     * Code 1 matches the request made in onCreate. An empty grant array, as when the dialog is
     * dismissed, counts as a denial and keeps the picture hidden, so the picker cannot be opened.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                this.mProfileImage.setVisibility(View.GONE);
                Toast.makeText(this, "Permission denied to Write your External storage", Toast.LENGTH_SHORT).show();
                return;
            }
            this.mProfileImage.setVisibility(View.VISIBLE);
        }
    }
}

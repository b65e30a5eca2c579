/*
 * Screen shown when the network is lost, which holds the user here until the cafe reads as active
 * or they retry. On creation it reads the saved cafe name, listens to that cafe's node in the
 * Firebase database and keeps its Active child in LoginActive. The back button checks that value,
 * while Retry restarts the main drawer screen in a fresh task.
 */
package com.melvorio.cafeteria;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;

public class NoInternet extends AppCompatActivity {

    private String getReferance;
    private String LoginActive;
    private DatabaseReference LegalityRef;
    private ImageView nointernet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nointernet);
        // The cafe name saved at login is the root key; the listener watches the whole cafe node
        // but keeps only Active.
        getReferance = LoginActivity.getDefaults("CafeName", getApplicationContext());
        LegalityRef = FirebaseDatabase.getInstance().getReference().child(getReferance);
        LegalityRef.addValueEventListener(new ValueEventListener() {
                                              @Override
                                              public void onDataChange(DataSnapshot dataSnapshot) {
                                                  LoginActive = (String) dataSnapshot.child("Active").getValue();
                                                  Log.v("Active", "Login" + LoginActive);
                                              }          @Override
                                              public void onCancelled (DatabaseError databaseError){
                                              }
                                          }
        );
    }
    @Override
    public void onBackPressed() {

        // Back is ignored unless Active reads exactly "T". This includes the time before the
        // listener's first callback, while LoginActive is still null.
        if(!"T".equals(LoginActive)) {
            return;
        }
        super.onBackPressed();
    }

    public void Retry(View v){

        Intent intent = new Intent(this,NavDrawerMain.class);
        // Clearing the task drops this screen and everything beneath it, so back from the new
        // screen cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }



}

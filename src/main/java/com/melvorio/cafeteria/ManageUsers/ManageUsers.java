/*
 * Lists the users stored under the current cafe and opens the screens that create or edit them.
 * onViewCreated reads the cafe name from LoginActivity's saved defaults and points UsersRef at
 * <cafe>/Users. It then attaches a child listener that appends each user record to
 * arrayListManageUsers, which the adapter displays. The floating button opens New only when a
 * network is present, and shows a snackbar otherwise. Tapping a row sends that user's fields and
 * key to UserRights as intent extras, together with this class's name so that screen can navigate
 * back here.
 */
package com.melvorio.cafeteria.ManageUsers;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterManageUsers;
import com.melvorio.cafeteria.ArrayLists.ArrayListManageUsers;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.ArrayList;

public class ManageUsers extends Fragment
{
    private static final String TAG = "ManageUsers";

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Starts at the database root and is replaced in onViewCreated with the <cafe>/Users reference
     * once the cafe name is known.
     */
    DatabaseReference UsersRef = database.getReference();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    /**
     * Backing list shared with the adapter: rows appear only after an add here is followed by
     * notifyDataSetChanged.
     */
    ArrayList<ArrayListManageUsers> arrayListManageUsers;
    ArrayAdapterManageUsers arrayAdapterManageUsers;
    /**
     * Filled in the same order as arrayListManageUsers, so index i holds the database key of the
     * user shown at row i.
     */
    ArrayList<String> listKeys;
    String getReferance;

    private String key;

    private Intent CreateNewUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.activity_manageusers,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The cafe name is the first segment of every path used here, e.g. "Cafe1" makes UsersRef
        // point at Cafe1/Users.
        getReferance = LoginActivity.getDefaults("CafeName", getContext());
        UsersRef = database.getReference().child(getReferance).child("Users");
        arrayListManageUsers = new ArrayList<>();
        listKeys = new ArrayList<>();
        // The adapter wraps this same list instance, which is why the listener below only needs to
        // add to the list and notify.
        arrayAdapterManageUsers = new ArrayAdapterManageUsers(getContext(), arrayListManageUsers);
        ListView listView = getView().findViewById(R.id.ManageUsersListView);
        listView.setAdapter(arrayAdapterManageUsers);
        FloatingActionButton fab=view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                if(isNetworkAvailable())
                {
                    CreateNewUser = new Intent(getContext(),New.class);
                    // Holds this class's full name; the opened screen turns it back into a Class
                    // with Class.forName to build its up-navigation intent.
                    CreateNewUser.putExtra("ParentClassSource", "com.melvorio.cafeteria.ManageUsers.ManageUsers");
                    startActivity(CreateNewUser);
                }
                else
                {
                    Snackbar snackbar = Snackbar.make(view, "No Internet Connection!", Snackbar.LENGTH_LONG)
                            .setAction("Action", null);
                    snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.colorPrimary));
                    snackbar.show();
                }

            }
        });
        // onChildAdded fires once for each existing user and again for each user added later, so
        // the list fills as snapshots arrive. The other callbacks are empty, so edits and removals
        // do not change rows already shown.
        UsersRef.orderByValue().addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Only children with a Name are treated as users. Email, Mobile and Location are
                // then read without a check, so such a record needs all three, as New writes them.
                if (dataSnapshot.child("Name").exists() ) {


                    String mUserName = dataSnapshot.child("Name").getValue().toString();
                    String mUid = dataSnapshot.getKey();
                    String mUserEmail = dataSnapshot.child("Email").getValue().toString();
                    String mUserMobile = dataSnapshot.child("Mobile").getValue().toString();
                    String mUserLocation = dataSnapshot.child("Location").getValue().toString();
                    Log.v("data snap","datatype " + "Status: "+  mUid+  "child" + mUserName);
                    // The database key is stored as the row's uid, and UserRights later uses it to
                    // find the record.
                    arrayListManageUsers.add(new ArrayListManageUsers(mUserName,mUid,mUserEmail,mUserMobile,mUserLocation ));
                    listKeys.add(dataSnapshot.getKey());
                    arrayAdapterManageUsers.notifyDataSetChanged();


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

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter was built from arrayListManageUsers, so the clicked position indexes
                // the same row that onChildAdded appended.
                String mUserName = String.valueOf(arrayAdapterManageUsers.getItem(position).getmUserName());
                String mUid = String.valueOf(arrayAdapterManageUsers.getItem(position).getmUid());
                String mUserEmail = String.valueOf(arrayAdapterManageUsers.getItem(position).getmUserEmail());
                String mUserMobile = String.valueOf(arrayAdapterManageUsers.getItem(position).getmUserMobile());
                String mUserLocation = String.valueOf(arrayAdapterManageUsers.getItem(position).getMuserLocation());
                Intent UserRights = new Intent(getContext(),com.melvorio.cafeteria.ManageUsers.UserRights.class);
                UserRights.putExtra("ParentClassSource", "com.melvorio.cafeteria.ManageUsers.ManageUsers");
                UserRights.putExtra("mUserName",mUserName);
                // Sent as "mUserKey", which UserRights reads to build the path Users/<key>/Rights.
                UserRights.putExtra("mUserKey",mUid);
                UserRights.putExtra("mUserEmail",mUserEmail);
                UserRights.putExtra("mUserMobile",mUserMobile);
                UserRights.putExtra("mUserLocation",mUserLocation);
                startActivity(UserRights);

                Log.v("data snap","Category id" + mUserName + " total" + mUid);
            }
        });




    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks the host activity to give this fragment options-menu callbacks.
        setHasOptionsMenu(true);
    }

    /**
     * Returns true whenever getActiveNetworkInfo gives a non-null result, without checking whether
     * that network is connected. It uses getView(), so it must only be called while the fragment's
     * view exists, as it is from the button's click listener.
     */
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getView().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
}

/*
 * Adds store records under the signed-in cafe's node in Firebase Realtime Database, with each key
 * taken from a running counter. onCreateView does all the wiring. It subscribes to
 * DocNumbers/StoreSequence, which keeps StoreRef at Stores/<sequence> and Counter at the next
 * number. It also sets the add button to write the entered name to StoreRef and then save Counter
 * back as StoreSequence. That save fires the listener again, so the next store gets the following
 * key. The Floors fragment reads these store entries to fill its store spinner.
 */
package com.melvorio.cafeteria.ManageLocation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;

import java.util.HashMap;
import java.util.Map;

public class Stores extends Fragment {
    private static final String TAG = "Stores";

    //Firebase
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();

    //widgets
    private Button addstore;
    private EditText mStoreName;

    /**
     * Holds the next free store number once the listener has run. It is saved as text in
     * StoreSequence.
     */
    private int Counter = 0;
    DatabaseReference CounterRef, myRef, StoreRef;

    String getReferance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stores, container, false);

        addstore = view.findViewById(R.id.addstore);
        mStoreName = view.findViewById(R.id.store);

        //get current cafe name
        myRef = database.getReference();

        // Every path below is rooted at the cafe name stored under the "CafeName" key.
        getReferance = LoginActivity.getDefaults("CafeName", getContext());
        CounterRef = database.getReference().child(getReferance).child("DocNumbers");
        addstore.setVisibility(View.VISIBLE);

        CounterRef.child("StoreSequence").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String Sequence = "0";
                // A missing StoreSequence makes getValue() null, and the caught exception leaves
                // Sequence at "0", so the first store goes to Stores/0.
                try {
                    Sequence = dataSnapshot.getValue().toString();
                }catch(NullPointerException e){}
                if(Sequence != null) {
                    // Example: a stored "2" points StoreRef at Stores/2 and leaves Counter at 3.
                    Counter = Integer.valueOf(Sequence);
                    StoreRef = database.getReference().child(getReferance).child("Stores").child(String.valueOf(Counter));
                    Counter = Counter + 1;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        addstore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validateForm()) {
                    return;
                }
                // Until the sequence listener has delivered there is no store key to write to.
                if (StoreRef == null) {
                    Toast.makeText(getView().getContext(), getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, Object> currentStore = new HashMap<>();
                // updateChildren sets only Name under StoreRef and leaves any other children at
                // that key in place.
                currentStore.put("Name", mStoreName.getText().toString());

                StoreRef.updateChildren(currentStore, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        // A refused write shows its error, not the success message.
                        if (databaseError != null) {
                            Toast.makeText(v.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(v.getContext(), "Store Created !", Toast.LENGTH_SHORT).show();
                    }
                });

                // The field is cleared as soon as the write is issued, before onComplete reports
                // its result.
                mStoreName.setText(null);
                // Writing the already-incremented Counter fires the listener again, which moves
                // StoreRef to the next key before the next click. Example: after saving Stores/2,
                // this writes "3".
                CounterRef.child("StoreSequence").setValue(String.valueOf(Counter));
            }
        });
        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Returns false and marks the field when the name is empty. A non-empty name clears any
     * earlier error.
     */
    private boolean validateForm() {
        boolean valid = true;

        String storeName = mStoreName.getText().toString();
        if (TextUtils.isEmpty(storeName)) {
            mStoreName.setError("Required.");
            valid = false;
        } else {
            mStoreName.setError(null);
        }
        return valid;
    }
}

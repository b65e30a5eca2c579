/*
 * Shows one menu item passed in through intent extras, lets the user pick a quantity and write the
 * item into their cart, toggles a per-user favorite flag, and shows an average rating read live
 * from Firebase. All database paths hang off the cafe name read through LoginActivity.getDefaults
 * and the ItemID extra, so both must be present before onCreate builds the references. increaseQty
 * and decreaseQty keep Quantity and ItemTotal in step, and AddToCart sends their current values.
 * The favorite state lives in Itemalreadythere, set by the favorites listener and flipped by
 * AddToFavorite.
 */
package com.melvorio.cafeteria.NewMenu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class ItemDetails extends AppCompatActivity {
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference cartRef;
    private DatabaseReference ExtraChargesRef = database.getReference();
    /**
     * Starts at 1, and decreaseQty never takes it below 1.
     */
    private int Quantity = 1;
    TextView mItemName;
    TextView mItemPrice;
    TextView mItemDescription;
    TextView mQuantity;
    TextView mCartTotal;
    private double ItemPrice;
    private double ItemTotal;
    private String CartItemName;
    private double CartItemPrice;
    private String ItemDescription;
    private int CartTotal;
    private ValueEventListener ExtraCharges;
    private  String ItemID;
    private String ItemImagePath;
    private String getReferance;
    ImageView mItemImage;
    ImageView mMyFavoriteBtn;
    /**
     * Mirrors whether the current user's entry under the item's Favorites node is "T";
     * AddToFavorite uses it to choose between removing and adding.
     */
    private boolean Itemalreadythere;
    private DatabaseReference FavoriteCheckRef;
    private ValueEventListener favoriteListener;
    RatingBar mRatingBar;
    private DatabaseReference RatingCheckRef;
    private ChildEventListener ratingListener;
    /**
     * Every rating value seen by the rating listener, in arrival order; totalrates averages over
     * it.
     */
    private ArrayList<Integer> ratinglist;
    private String ItemNeedKitchen;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_details);

        CartItemName = getIntent().getStringExtra("CartItemName");
        // Defaults to 0 when the extra is absent.
        CartItemPrice = getIntent().getDoubleExtra("CartItemPrice", 0);
         // The extra key is spelled ItemDetials; MenuData puts the description under the same
         // spelling.
         ItemDescription = getIntent().getStringExtra("ItemDetials");
        ItemID =getIntent().getStringExtra("ItemID");
        ItemImagePath =getIntent().getStringExtra("ImagePath");
        // Carried through unchanged into the cart entry's KitchenNeed field.
        ItemNeedKitchen=getIntent().getStringExtra("KitchenNeed");


        mItemName = findViewById(R.id.ItemName);
        mItemName.setText(CartItemName);

        mItemPrice = findViewById(R.id.ItemPrice);

        mItemDescription = findViewById(R.id.ItemDiscription_text);
        mItemDescription.setText(ItemDescription);

        mQuantity = findViewById(R.id.quantity);
        mCartTotal = findViewById(R.id.ItemTotal);

        ItemPrice = CartItemPrice;
        mItemPrice.setText(String.valueOf(ItemPrice));

        mItemImage = findViewById(R.id.ItemImage);
        mMyFavoriteBtn = findViewById(R.id.myFavoriteButton);

        mRatingBar =findViewById(R.id.ratingBar);
        // Step size 1 makes the bar show whole stars, matching the whole-number average from
        // totalrates.
        mRatingBar.setStepSize(1);

        Picasso.get()
                .load(ItemImagePath)
                .centerInside()
                .resize(3000,1500)
                .transform(new RoundedCornersTransformation(10, 0))
                .placeholder(R.drawable.nopicavailable)
                .error(R.drawable.nopicavailable)
                .into(mItemImage);

        getReferance = LoginActivity.getDefaults("CafeName",this);
        cartRef = database.getReference().child(getReferance);
        FavoriteCheckRef = database.getReference().child(getReferance).child("Items").child(ItemID).child("Favorites");
        RatingCheckRef = database.getReference().child(getReferance).child("Items").child(ItemID).child("Rate");

        setTitle(getReferance);
        // Replaces the cafe-level reference set above with this user's entry for this item,
        // <cafe>/Cart/<uid>/<ItemID>, so each item has one cart node per user.
        cartRef = database.getReference().child(getReferance).child("Cart").child(String.valueOf(mAuth.getCurrentUser().getUid())).child(ItemID);
        ExtraChargesRef  = FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        // With Quantity at 1 the first total equals the price, e.g. a price of 2.5 shows 2.5.
        ItemTotal = Quantity * ItemPrice;
        mCartTotal.setText(String.valueOf(ItemTotal));

        ratinglist =new ArrayList<>();
        CheckFavorites();
        CheckRating();

    }

  private void CheckRating() {

        // onChildAdded fires once for each existing rating child and again for each new one, so
        // the average is rebuilt as ratings arrive; edits to or removals of existing ratings leave
        // ratinglist unchanged.
        RatingCheckRef.addChildEventListener(ratingListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                try {
                    // A child without a Rate field gives a null value, and the caught exception
                    // skips that child so it does not count toward the average.
                    Integer mRating = Integer.valueOf(dataSnapshot.child("Rate").getValue().toString());
                    ratinglist.add(mRating);
                    Log.v("Rating", "Rating" + mRating +"totalrate"+ String.valueOf(totalrates()));
                    mRatingBar.setRating(totalrates());
                } catch ( NullPointerException e){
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

    }

    private void CheckFavorites() {

        // A value listener, so the heart icon follows the stored flag whenever it changes,
        // including right after AddToFavorite writes it.
        FavoriteCheckRef.addValueEventListener(favoriteListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                try {
                    // When the user has no entry the value is null and the exception skips the
                    // update, leaving Itemalreadythere and the icon as they were.
                    Itemalreadythere = dataSnapshot.child(mAuth.getCurrentUser().getUid()).getValue().equals("T");
                    Log.v("Datahere", "Data" + dataSnapshot.getKey());

                    if (Itemalreadythere) {
                        Itemalreadythere = true;
                        mMyFavoriteBtn.setImageResource(R.drawable.ic_favorite_red_24dp);
                    } else {
                        Itemalreadythere = false;
                        mMyFavoriteBtn.setImageResource(R.drawable.ic_favorite_grey_24dp);
                    }

                } catch (NullPointerException e) {

                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }

        });


    }

    public void increaseQty(View view) {

        Quantity++;
        mQuantity.setText(String.valueOf(Quantity));
        // The total is recomputed from scratch each time, e.g. price 2.5 at quantity 3 gives 7.5.
        ItemTotal = Quantity * ItemPrice;
        mCartTotal.setText(String.valueOf(ItemTotal));

    }

    public void decreaseQty(View view) {

        // Stops at 1 so the quantity never drops to 0.
        if (Quantity == 1) {
            return;
        } else {
            Quantity--;
            mQuantity.setText(String.valueOf(Quantity));
            ItemTotal = Quantity * ItemPrice;
            mCartTotal.setText(String.valueOf(ItemTotal));
        }
    }


    public void AddToCart(View view) {
        if (Quantity <= 0) {
            Toast.makeText(this, "Please Choose Valid Quantity!", Toast.LENGTH_SHORT).show();
        } else {

            // These keys become the fields of the cart entry; Status is written as "1" for every
            // entry added here.
            Map cartAdd = new HashMap();
            cartAdd.put("ItemTotal", ItemTotal);
            cartAdd.put("Name", CartItemName);
            cartAdd.put("Price", CartItemPrice);
            cartAdd.put("Quantity", Quantity);
            cartAdd.put("ImageUrl", ItemImagePath);
            cartAdd.put("Status", "1");
            cartAdd.put("KitchenNeed",ItemNeedKitchen);

            // updateChildren merges these fields into the item's existing cart node, so adding the
            // same item again replaces its quantity and total instead of adding to them.
            cartRef.updateChildren(cartAdd);


            getParentActivityIntent();
            onBackPressed();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }


    public void AddToFavorite(View view) {

        // Removing writes null, which deletes the user's entry, while adding writes "T"; the icon
        // and flag change at once, and the favorites listener then sets them again from the stored
        // value.
        if (Itemalreadythere) {
            mMyFavoriteBtn.setImageResource(R.drawable.ic_favorite_grey_24dp);
            FavoriteCheckRef.child(mAuth.getCurrentUser().getUid()).setValue(null);
            Itemalreadythere = false;
            Toast.makeText(this, "Item Removed From Favorites ", Toast.LENGTH_SHORT).show();

        } else {
            mMyFavoriteBtn.setImageResource(R.drawable.ic_favorite_red_24dp);
            FavoriteCheckRef.child(mAuth.getCurrentUser().getUid()).setValue("T");
            Toast.makeText(this, "Item Add To Favorites ", Toast.LENGTH_SHORT).show();
            Itemalreadythere = true;

        }


    }

    /**
     * Integer average of ratinglist using integer division, so ratings 4 and 5 give 9/2 = 4. It is
     * only called right after an add, so the list has at least one entry.
     */
    private Integer totalrates(){
       Integer added = 0;

       for(int i = 0; i< ratinglist.size(); i++){
           added += ratinglist.get(i);
       }
        return added/ratinglist.size();
    }
    @Override
    public Intent getParentActivityIntent() {

        // MenuData passes its own fully qualified class name under this key; a name that cannot be
        // loaded leaves the returned intent null.
        String parentClassName = getIntent().getStringExtra("ParentClassSource");
        Intent intent =null;
        try {
            intent =new Intent(this , Class.forName(parentClassName));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return intent;

    }
}

package com.melvorio.cafeteria;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** What the tests share: an empty database, a signed-in user in a cafe, and the main screen. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs what is posted to the main thread: database events, task listeners, UI work. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Nobody signed in, no stored preferences. The database stand-in is one tree per process, as
     * the real client's cache is, and screens of earlier tests may still listen to it: each test
     * works in a cafe of its own (newCafe) instead of clearing it.
     */
    public static void reset() {
        FirebaseAuth.getInstance().signOut();
        PreferenceManager.getDefaultSharedPreferences(context()).edit().clear().commit();
        idle();
    }

    /** Creates an account (signed in afterwards) and returns its uid. */
    public static String signUp(String name) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(
                name + "-" + UUID.randomUUID() + "@example.com", "secret1");
        idle();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** What the database holds at a path ("Cafe/Users/uid"), read as a screen reads it. */
    public static DataSnapshot read(String path) {
        final DataSnapshot[] snapshot = new DataSnapshot[1];
        db().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                snapshot[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return snapshot[0];
    }

    /** The first TextView (or Button) under root that shows text, or null. */
    public static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of view id in row of list, as its adapter binds it. */
    public static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Every view under root with this id (pages of a pager repeat their ids). */
    public static List<View> all(View root, int id) {
        List<View> views = new ArrayList<>();
        if (root.getId() == id) {
            views.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(all(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return views;
    }

    /** A cafe name no other test uses. */
    public static String newCafe() {
        return "Cafe" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** A cafe as Register writes it for its owner (every right "T", Active "T"). */
    public static void ownerCafe(String cafe, String uid) {
        Map<String, Object> values = new HashMap<>();
        user(values, uid, "Owner", "Owner", "T");
        values.put("Active", "T");
        values.put("DocNumbers/CategorySequence", 0);
        values.put("DocNumbers/SubCategorySequence", 0);
        values.put("DocNumbers/ItemSequence", 0);
        values.put("DocNumbers/OrderSequence", 1);
        values.put("DocNumbers/PaymentSequence", 1);
        values.put("DocNumbers/StoreSequence", 1);
        values.put("DocNumbers/FloorSequence", 0);
        values.put("DocNumbers/TableSequence", 0);
        values.put("ExtraCharges/Tax", 0);
        values.put("ExtraCharges/ServiceCharge", 0);
        values.put("ExtraCharges/CafeLogoUrl", 0);
        values.put("ExtraCharges/CurrencySymbol", "USD");
        values.put("ExtraCharges/RemoveKitchen", "F");
        values.put("ExtraCharges/RemoveDelivery", "F");
        values.put("ExtraCharges/RemoveKitchenStatus", "F");
        values.put("ExtraCharges/ManageStock", "F");
        values.put("ExtraCharges/EnableNegativeStock", "F");
        values.put("Stores/0/Name", cafe);
        db().child(cafe).updateChildren(values);
        LoginActivity.setDefaults("CafeName", cafe, context());
        idle();
    }

    /** A user of the cafe as Register writes it: Customer "T", the other rights "F". */
    public static void customer(String cafe, String uid, String name) {
        Map<String, Object> values = new HashMap<>();
        user(values, uid, name, "User", "F");
        values.put("Users/" + uid + "/Rights/Customer", "T");
        db().child(cafe).updateChildren(values);
        LoginActivity.setDefaults("CafeName", cafe, context());
        idle();
    }

    private static void user(Map<String, Object> values, String uid, String name, String type, String rights) {
        String user = "Users/" + uid + "/";
        values.put(user + "Email", name.toLowerCase() + "@example.com");
        values.put(user + "Name", name);
        values.put(user + "Location", "Table 1");
        values.put(user + "Mobile", "0500000000");
        values.put(user + "Type", type);
        for (String right : new String[]{"Cashier", "Customer", "Kitchen", "Pickup", "ManageUsers",
                "ManageItems", "Settings", "OwnerStatistics", "ManageStores", "DineInn"}) {
            values.put(user + "Rights/" + right, rights);
        }
    }

    /** Starts the main screen for the signed-in user. */
    public static NavDrawerMain mainScreen() {
        NavDrawerMain main = Robolectric.buildActivity(NavDrawerMain.class).setup().get();
        idle();
        return main;
    }

    /** Chooses a drawer entry and returns the page it put in fragment_container. */
    public static Fragment open(NavDrawerMain main, int entry) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        MenuItem item = nav.getMenu().findItem(entry);
        main.onNavigationItemSelected(item);
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}

/*
 * Shared helpers the Robolectric tests build on. A test usually calls startAsOwner, which resets,
 * signs up and writes the cafe, and may then call signUpCustomer, which leaves the customer signed
 * in instead. It writes records in the shapes the screens write them, starts screens with start,
 * mainScreen and open, and reads results back through read, text and rowText. Every write and
 * every start ends with idle, so database events and task listeners posted to the main looper have
 * run before the next assertion. Push is a JUnit rule that runs a local push server and points the
 * app at it through a system property.
 */
package com.melvorio.cafeteria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.pushserver.PushServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/** What the tests share: a signed-in user in a cafe of its own, records as the screens write them, the push stand-in, screens. */
public final class TestSupport {

    /**
     * Only static helpers, so there are no instances.
     */
    private TestSupport() {
    }

    /** Runs what is posted to the main thread: database events, task listeners, UI work. */
    public static void idle() {
        // Runs only what is due now on the main looper; delayed posts still wait, which is why
        // StartAppTest advances time with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static DatabaseReference db() {
        // The root of the tree; every path used here starts with a cafe name.
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Nobody signed in, no stored preferences. The database stand-in is one tree per process, as
     * the real client's cache is, and screens of earlier tests may still listen to it: each test
     * works in a cafe of its own (newCafe) instead of clearing it.
     */
    public static void reset() {
        FirebaseAuth.getInstance().signOut();
        // commit writes synchronously, so the preferences are already empty when the next step
        // runs.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().clear().commit();
        // FileProvider keeps the folders of its paths from its first use in the process, and each
        // test has an external storage folder of its own.
        try {
            // The field is read by its private name "sCache", and a missing field fails the test
            // with an AssertionError.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Delivers what the sign-out posted before the next account is created.
        idle();
    }

    /** Creates an account (signed in afterwards) and returns its uid. */
    public static String signUp(String name) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(
                name + "-" + UUID.randomUUID() + "@example.com", "secret1");
        idle();
        // Relies on idle having finished the sign-up, so the new account is the current user.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** What the database holds at a path ("Cafe/Users/uid"), read as a screen reads it. */
    public static DataSnapshot read(String path) {
        // A one-element array lets the anonymous listener hand the snapshot back.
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
        // Returns null if onDataChange never ran, since onCancelled stores nothing.
        return snapshot[0];
    }

    /** The text that view id under root shows. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types text into the field id under root. */
    public static void type(View root, int field, String text) {
        ((EditText) root.findViewById(field)).setText(text);
    }

    public static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Clicks what screen shows with this string resource. */
    public static void press(Activity screen, int text) {
        // Searches the decor view, so the whole window is covered, and clicks the first match.
        withText(screen.getWindow().getDecorView(), screen.getString(text)).performClick();
    }

    /** The first TextView (or Button) under root that shows text, or null. */
    public static TextView withText(View root, String text) {
        // Walks pre-order, parent before children and earlier children first, and compares only
        // the characters of the shown text.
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
        // Binding a new row with a null convertView reads any row, whether or not the list has
        // been laid out.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Every view under root with this id (pages of a pager repeat their ids). */
    public static List<View> all(View root, int id) {
        List<View> views = new ArrayList<>();
        // The root itself counts, and the search goes on into every child even after a match.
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
        // Eight hex characters of a random UUID, so two tests are unlikely to share a cafe.
        return "Cafe" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** A cafe as Register writes it for its owner (every right "T", Active "T"). */
    public static void ownerCafe(String cafe, String uid) {
        // Keys hold slash paths, so updateChildren sets each path and leaves the cafe's other
        // children as they are.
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
        // The screens look up the cafe name in these defaults, so they open this cafe.
        LoginActivity.setDefaults("CafeName", cafe, context());
        idle();
    }

    /** A fresh start (reset), pictures served (Picasso's provider) and the owner of cafe signed in; returns the owner's uid. */
    public static String startAsOwner(String cafe, String name) {
        // Registers Picasso's provider, so the library has its context when screens load pictures.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Reset has to come first: it signs out, and signUp then signs the new owner in.
        reset();
        String uid = signUp(name);
        ownerCafe(cafe, uid);
        return uid;
    }

    /** Signs up a customer of the cafe (signed in afterwards) and returns its uid. */
    public static String signUpCustomer(String cafe, String name) {
        // Signs the customer in, which replaces whoever was signed in before.
        String uid = signUp(name);
        customer(cafe, uid, name);
        return uid;
    }

    /** A user of the cafe as Register writes it: Customer "T", the other rights "F". */
    public static void customer(String cafe, String uid, String name) {
        Map<String, Object> values = new HashMap<>();
        user(values, uid, name, "User", "F");
        // The later put replaces the "F" that user stored for Customer.
        values.put("Users/" + uid + "/Rights/Customer", "T");
        db().child(cafe).updateChildren(values);
        LoginActivity.setDefaults("CafeName", cafe, context());
        idle();
    }

    /**
     * Writes the profile fields and ten rights, all with the same value, into the caller's map,
     * which the caller then commits.
     */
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

    /** Today as the app writes the dates of orders. */
    public static String today() {
        // Locale.US keeps the month abbreviation in English, giving dates like 15-Mar-2024.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date());
    }

    /** Writes order n of Ann's (UserID user, Table 1) as Cart writes it, with its lines ("Items/..."). */
    public static void order(String cafe, int n, String user, String status, String date, double total, Map<String, Object> lines) {
        // Copying lines leaves the caller's map untouched; keys such as "Items/..." become nested
        // paths under the order.
        Map<String, Object> order = new HashMap<>(lines);
        order.put("OrderTotal", total);
        order.put("CurrentUser", "Ann");
        order.put("UserID", user);
        order.put("Mobile", "0500000000");
        order.put("DeliveryLocation", "Table 1");
        order.put("Date", date);
        order.put("OrderTime", "10:00:00");
        order.put("Status", status);
        order.put("OrderComments", "");
        db().child(cafe + "/Orders/" + n).updateChildren(order);
        idle();
    }

    /** A line of uid's cart as the menu's "+" writes it. */
    public static void cartLine(String cafe, String uid, String key, String name, double price) {
        Map<String, Object> line = new HashMap<>();
        line.put("ItemTotal", price);
        line.put("Name", name);
        line.put("Price", price);
        line.put("Quantity", 1);
        // The picture URL is built from the line's key, so each line has its own.
        line.put("ImageUrl", "file:///menu/" + key + ".png");
        line.put("Status", "1");
        line.put("KitchenNeed", "1");
        // The line is stored under Cart, then the user's uid, then the line's key.
        db().child(cafe + "/Cart/" + uid + "/" + key).updateChildren(line);
        idle();
    }

    /** An item as NewArticles writes it (ManageStock "F"), available, in subcategory 0. */
    public static void item(Map<String, Object> values, int key, String name, String price, int kitchen) {
        // Only fills the caller's map; nothing is written until the caller commits it.
        String item = "Items/" + key + "/";
        values.put(item + "Name", name);
        values.put(item + "Price", price);
        values.put(item + "Description", name + " about");
        values.put(item + "SubCatID", "0");
        values.put(item + "ImageUrl", "android.resource://com.melvorio.cafeteria/drawable/nopicavailable.png");
        values.put(item + "Available", 1);
        values.put(item + "KitchenNeed", kitchen);
    }

    /** The push stand-in server as a test's @Rule: on a free port, SendPushNotification pointed at it. */
    public static final class Push extends ExternalResource {
        private PushServer server;

        @Override
        protected void before() throws IOException {
            server = new PushServer();
            server.start();
            // Set after start, so the URL belongs to the server that is already running.
            System.setProperty("push.endpoint", server.getUrl());
        }

        @Override
        protected void after() {
            server.stop();
        }

        /** What token received, once count messages came (the push tasks post off the main thread). */
        public List<PushServer.Message> messages(String token, int count) throws InterruptedException {
            // Polls every 50 ms, at most 100 times or about 5 s, because the messages arrive from
            // other threads.
            for (int i = 0; i < 100 && server.messagesFor(token).size() < count; i++) {
                Thread.sleep(50);
            }
            // May hold fewer than count messages if the wait ran out, so the caller checks the
            // size.
            return server.messagesFor(token);
        }
    }

    /** Starts a screen with the intent the app sends it (null: none) and runs what it posted. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume until it is visible.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the main screen for the signed-in user. */
    public static NavDrawerMain mainScreen() {
        return start(NavDrawerMain.class, null);
    }

    /** Chooses a drawer entry and returns the page it put in fragment_container. */
    public static Fragment open(NavDrawerMain main, int entry) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        MenuItem item = nav.getMenu().findItem(entry);
        // Calls the drawer's listener directly instead of tapping the drawer.
        main.onNavigationItemSelected(item);
        idle();
        // For entries that start an activity, this is whatever page the container already held, or
        // null.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}

/*
 * Exercises the user list, the new-user form and the rights screen against the cafe's Users path.
 * setUp signs in as the owner, opens the Users page and keeps its ListView, which position and row
 * search by user name. One test walks the form from a missing email and a failed registration to a
 * success, checking that the owner stays signed in and that every right starts as "F". Another
 * refuses writes under Users and checks that no usable login is left behind. The last seeds a user
 * directly, opens that user's own main screen, and toggles a right so that drawer visibly changes.
 */
package com.melvorio.cafeteria;

import static com.melvorio.cafeteria.TestSupport.db;
import static com.melvorio.cafeteria.TestSupport.idle;
import static com.melvorio.cafeteria.TestSupport.read;
import static com.melvorio.cafeteria.TestSupport.start;
import static com.melvorio.cafeteria.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.ArrayLists.ArrayListManageUsers;
import com.melvorio.cafeteria.ManageUsers.New;
import com.melvorio.cafeteria.ManageUsers.UserRights;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Users (ManageUsers right): the list, a new account made by the manager, and its rights. */
@RunWith(RobolectricTestRunner.class)
public class ManageUsersTest {

    /**
     * Every right key a user record holds: used both to check the number of rights on a new user
     * and to seed a user with all of them "F".
     */
    private static final String[] RIGHTS = {"Cashier", "Customer", "Kitchen", "Pickup", "ManageUsers",
            "ManageItems", "Settings", "OwnerStatistics", "ManageStores", "DineInn"};

    /**
     * JUnit builds a fresh instance per test, so each test gets its own cafe.
     */
    private final String cafe = TestSupport.newCafe();
    private String owner;
    private NavDrawerMain main;
    private ListView users;

    @Before
    public void setUp() {
        owner = TestSupport.startAsOwner(cafe, "owner");
        main = TestSupport.mainScreen();
        users = TestSupport.open(main, R.id.nav_Users).getView().findViewById(R.id.ManageUsersListView);
    }

    @Test
    public void theManagerCreatesAUserWithEveryRightOffAndStaysSignedIn() {
        main.findViewById(R.id.fab).performClick();
        // The fab starts New by intent; the intent is captured and set up so the form is resumed
        // and clickable.
        New form = Robolectric.buildActivity(New.class, shadowOf(main).getNextStartedActivity()).setup().get();
        type(form, R.id.username, "Cook");
        type(form, R.id.location, "Kitchen");
        type(form, R.id.password, "secret1");
        form.findViewById(R.id.email_register).performClick();
        assertEquals("Required.", ((EditText) form.findViewById(R.id.email)).getError());

        type(form, R.id.email, "cook-" + UUID.randomUUID() + "@example.com");
        // "five5" has five characters, below the six Firebase Auth accepts, so registration fails
        // and the form stays open.
        type(form, R.id.password, "five5");
        form.findViewById(R.id.email_register).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Registration Failed"));
        assertFalse(form.isFinishing());

        type(form, R.id.password, "secret1");
        form.findViewById(R.id.email_register).performClick();
        idle();
        assertEquals("User Registration successful", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // Creating the account must leave the owner signed in, not switch to the new user.
        assertEquals(owner, FirebaseAuth.getInstance().getUid());

        // The uid is taken from the listed row, which also shows the list picked up the new
        // record.
        ArrayListManageUsers cook = row("Cook");
        DataSnapshot rights = read(cafe + "/Users/" + cook.getmUid() + "/Rights");
        // The count check rules out extra rights, and the loop uses each key as its failure
        // message.
        assertEquals(RIGHTS.length, rights.getChildrenCount());
        for (DataSnapshot right : rights.getChildren()) {
            assertEquals(right.getKey(), "F", right.getValue());
        }
    }

    @Test
    public void aRefusedWriteOfTheNewUsersRecordIsNotReportedAsASuccess() {
        // Writes are refused before the form opens, so only the record write can fail.
        FirebaseDatabase.denyWrites(cafe + "/Users");
        main.findViewById(R.id.fab).performClick();
        New form = Robolectric.buildActivity(New.class, shadowOf(main).getNextStartedActivity()).setup().get();
        type(form, R.id.username, "Cook");
        type(form, R.id.location, "Kitchen");
        String cookEmail = "cook-" + UUID.randomUUID() + "@example.com";
        type(form, R.id.email, cookEmail);
        type(form, R.id.password, "secret1");
        form.findViewById(R.id.email_register).performClick();
        idle();
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        // No login is left without its record.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword(cookEmail, "secret1").isSuccessful());
    }

    @Test
    public void aSwitchInUserRightsWritesTheRightAndTheUsersDrawerFollows() {
        String cookEmail = "cook-" + UUID.randomUUID() + "@example.com";
        // Creating the account signs in as the cook, so getUid returns the cook's uid and the
        // screen opened below belongs to the cook.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(cookEmail, "secret1");
        idle();
        String cook = FirebaseAuth.getInstance().getUid();
        Map<String, Object> user = new HashMap<>();
        user.put("Email", cookEmail);
        user.put("Name", "Cook");
        user.put("Location", "Kitchen");
        user.put("Mobile", "");
        user.put("Type", "User");
        for (String right : RIGHTS) {
            // Slash keys in updateChildren write nested paths under Rights.
            user.put("Rights/" + right, "F");
        }
        db().child(cafe + "/Users/" + cook).updateChildren(user);
        idle();
        NavDrawerMain cooksScreen = TestSupport.mainScreen();
        // With every right "F" the cook's drawer shows only 2 entries.
        assertEquals(2, visibleEntries(cooksScreen));

        // The click happens in the owner's list and opens UserRights carrying the cook's uid as
        // mUserKey.
        shadowOf(users).performItemClick(position("Cook"));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(cook, open.getStringExtra("mUserKey"));
        UserRights screen = start(UserRights.class, open);
        screen.findViewById(R.id.KitchenRight).performClick();
        idle();
        // One click flips only Kitchen from "F" to "T"; Cashier stays "F".
        assertEquals("T", read(cafe + "/Users/" + cook + "/Rights/Kitchen").getValue());
        assertEquals("F", read(cafe + "/Users/" + cook + "/Rights/Cashier").getValue());
        Menu menu = ((NavigationView) cooksScreen.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_Kitchen).isVisible());
        assertTrue(menu.findItem(R.id.nav_Monitor).isVisible());
        // The Kitchen right shows both nav_Kitchen and nav_Monitor, taking the count from 2 to 4
        // without restarting the cook's screen.
        assertEquals(4, visibleEntries(cooksScreen));

        // A second click flips the right back and hides the entry again.
        screen.findViewById(R.id.KitchenRight).performClick();
        idle();
        assertEquals("F", read(cafe + "/Users/" + cook + "/Rights/Kitchen").getValue());
        assertFalse(menu.findItem(R.id.nav_Kitchen).isVisible());
    }

    /**
     * Linear search by name that returns the first match; it throws AssertionError if there is
     * none, so the test fails with the name.
     */
    private int position(String name) {
        for (int i = 0; i < users.getAdapter().getCount(); i++) {
            if (name.equals(((ArrayListManageUsers) users.getAdapter().getItem(i)).getmUserName())) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private ArrayListManageUsers row(String name) {
        return (ArrayListManageUsers) users.getAdapter().getItem(position(name));
    }

    /**
     * Counts only the menu's own items, so entries inside submenus are not included.
     */
    private static int visibleEntries(NavDrawerMain screen) {
        Menu menu = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        int visible = 0;
        for (int i = 0; i < menu.size(); i++) {
            visible += menu.getItem(i).isVisible() ? 1 : 0;
        }
        return visible;
    }
}

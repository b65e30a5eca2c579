/*
 * Tests the main screen's drawer entries per user right, log out, the no-internet redirect and the
 * subscription gate for inactive cafes. Each test gets a fresh cafe and calls `TestSupport.reset`
 * first. Most seed an owner cafe and reach `NavDrawerMain` through `TestSupport.mainScreen`. They
 * then check the drawer's visible items, the fragment shown, database values and the next activity
 * the main screen or its follow-up screens start. `entries` reads the visible drawer titles in
 * menu order.
 */
package com.melvorio.cafeteria;

import static com.melvorio.cafeteria.TestSupport.context;
import static com.melvorio.cafeteria.TestSupport.db;
import static com.melvorio.cafeteria.TestSupport.idle;
import static com.melvorio.cafeteria.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melvorio.cafeteria.Expandable.ExpandableOrders;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.NewMenu.CafeNewMenuBottom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen: its drawer by rights, log out, the no-internet screen and the licence gate. */
@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest {

    /**
     * A new instance is made for each test, so each test gets its own cafe key.
     */
    private final String cafe = TestSupport.newCafe();

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void theDrawerShowsOnlyTheEntriesOfTheUsersRights() {
        String owner = TestSupport.signUp("owner");
        TestSupport.ownerCafe(cafe, owner);
        NavDrawerMain main = TestSupport.mainScreen();
        // An owner sees every drawer item: the visible count equals the menu's full size.
        assertEquals(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().size(), entries(main).size());
        // The menu fragment is the one shown first.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CafeNewMenuBottom);
        // The main screen stores the current messaging token under the user's NewToken.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(),
                read(cafe + "/Users/" + owner + "/NewToken").getValue());
        TestSupport.open(main, R.id.nav_Settings);
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A customer gets a fresh main screen, and only these six entries are visible, in this
        // order.
        TestSupport.customer(cafe, TestSupport.signUp("ann"), "Ann");
        main = TestSupport.mainScreen();
        assertEquals(Arrays.asList("Menu", "My Orders", "My Statistics", "Payment History", "Profile", "Log Out"),
                entries(main));
    }

    @Test
    public void logOutSignsOutAndOpensTheLoginScreen() {
        TestSupport.ownerCafe(cafe, TestSupport.signUp("owner"));
        NavDrawerMain main = TestSupport.mainScreen();
        TestSupport.open(main, R.id.nav_Logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Only the clear-task bit is checked, so no way back to the signed-out main screen stays.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void withoutNetworkTheNoInternetScreenRetriesTheMainScreen() {
        TestSupport.ownerCafe(cafe, TestSupport.signUp("owner"));
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info means no connection, so the main screen sends the user to
        // NoInternet.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NavDrawerMain main = TestSupport.mainScreen();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NoInternet.class.getName(), next.getComponent().getClassName());

        NoInternet noInternet = TestSupport.start(NoInternet.class, next);
        // Retry starts the main screen again on a cleared task.
        TestSupport.press(noInternet, R.string.retry);
        next = shadowOf(noInternet).getNextStartedActivity();
        assertEquals(NavDrawerMain.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void anInactiveCafeLandsOnSubscriptionWhereBillingIsUnavailable() {
        TestSupport.ownerCafe(cafe, TestSupport.signUp("owner"));
        // "F" marks the cafe inactive, so the main screen hands over to Subscription.
        db().child(cafe).child("Active").setValue("F");
        NavDrawerMain main = TestSupport.mainScreen();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Subscription.class.getName(), next.getComponent().getClassName());

        Subscription subscription = TestSupport.start(Subscription.class, next);
        // Billing is not available under the test runner, so this toast shows on start.
        assertTrue(ShadowToast.showedToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16"));
        subscription.findViewById(R.id.subscribeButton).performClick();
        // Subscribing before billing has started only shows this toast.
        assertEquals("Billing not initialized.", ShadowToast.getTextOfLatestToast());
        subscription.onBackPressed();
        // Back does not let the user out: the screen stays open and starts nothing.
        assertFalse(subscription.isFinishing());
        assertNull(shadowOf(subscription).getNextStartedActivity());
        // Nothing on this screen marks the cafe active.
        assertEquals("F", read(cafe + "/Active").getValue());

        // Once the operator's side marks the cafe active again, the screen lets the owner in.
        db().child(cafe).child("Active").setValue("T");
        idle();
        // Subscription watches the flag and opens the main screen once it turns "T".
        assertEquals(NavDrawerMain.class.getName(), shadowOf(subscription).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expandableOrdersOpensItsLayout() {
        ExpandableOrders screen = Robolectric.buildActivity(ExpandableOrders.class).setup().get();
        // The screen's content contains the `expandable_orders` string, so its layout was set.
        assertNotNull(TestSupport.withText(screen.findViewById(android.R.id.content), screen.getString(R.string.expandable_orders)));
    }

    /**
     * Hidden items are skipped and order is kept, so the list comparison checks both which entries
     * show and their order.
     */
    private static List<String> entries(NavDrawerMain main) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles;
    }
}

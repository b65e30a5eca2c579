/*
 * Drives the store, floor and table forms through the navigation drawer under Robolectric, then
 * checks both the toast each action shows and what lands under the cafe's database path. The first
 * test builds the chain in order. A table is refused until a floor exists, a floor takes the store
 * chosen in its spinner, and a table takes the floor shown first in its own spinner. The second
 * test opens pages without flushing pending work, so a tap lands before the page's loaded sequence
 * and gets a wait message. It then refuses writes to show that the failure message reaches the
 * user.
 */
package com.melvorio.cafeteria;

import static com.melvorio.cafeteria.TestSupport.idle;
import static com.melvorio.cafeteria.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Stores, floors and tables (ManageStores right), each offered in the next form's spinner. */
@RunWith(RobolectricTestRunner.class)
public class ManageLocationTest {

    @Test
    public void aStoreAFloorOfItAndATableOfThatFloor() {
        String cafe = TestSupport.newCafe();
        TestSupport.startAsOwner(cafe, "owner");
        NavDrawerMain main = TestSupport.mainScreen();

        // No floor exists yet, so the add is refused with the selectfloor toast and nothing is
        // written under Tables.
        View tables = TestSupport.open(main, R.id.nav_Tables).getView();
        add(tables, R.id.Table, "T1", R.id.addtable);
        assertEquals(main.getString(R.string.selectfloor), ShadowToast.getTextOfLatestToast());
        assertNull(read(cafe + "/Tables").getValue());

        View stores = TestSupport.open(main, R.id.nav_Stores).getView();
        // An empty name stops at the field with "Required." and never reaches the database.
        add(stores, R.id.store, "", R.id.addstore);
        assertEquals("Required.", ((EditText) stores.findViewById(R.id.store)).getError());
        add(stores, R.id.store, "Terrace", R.id.addstore);
        assertEquals("Store Created !", ShadowToast.getTextOfLatestToast());
        assertEquals("Terrace", read(cafe + "/Stores/1/Name").getValue());

        View floors = TestSupport.open(main, R.id.nav_Floors).getView();
        Spinner storeNames = floors.findViewById(R.id.StoreName);
        // The spinner holds one entry ahead of the stores, so the new store sits at position 1 and
        // the count is 2.
        assertEquals(2, storeNames.getCount());
        assertEquals("Terrace", storeNames.getItemAtPosition(1));
        // The idle lets the selection listener run before the add, which is why the floor records
        // StoreID 1.
        storeNames.setSelection(1);
        idle();
        add(floors, R.id.Floor, "Roof", R.id.addFloor);
        assertEquals("Floor Created !", ShadowToast.getTextOfLatestToast());
        assertEquals("Roof", read(cafe + "/Floors/0/Name").getValue());
        // The database hands whole numbers back as Long, hence 1L rather than 1.
        assertEquals(1L, read(cafe + "/Floors/0/StoreID").getValue());

        // Reopening the Tables page reloads its floor spinner so it now lists Roof, at position 0.
        tables = TestSupport.open(main, R.id.nav_Tables).getView();
        Spinner floorNames = tables.findViewById(R.id.FloorName);
        assertEquals("Roof", floorNames.getItemAtPosition(0));
        add(tables, R.id.Table, "", R.id.addtable);
        assertEquals("Required.", ((EditText) tables.findViewById(R.id.Table)).getError());
        // Two adds give keys 0 and 1. Both carry FloorID 0 from Roof, and the TableSequence
        // counter is stored as the string "2".
        add(tables, R.id.Table, "T1", R.id.addtable);
        add(tables, R.id.Table, "T2", R.id.addtable);
        assertEquals("Table Created !", ShadowToast.getTextOfLatestToast());
        assertEquals("T2", read(cafe + "/Tables/1/Name").getValue());
        assertEquals(0L, read(cafe + "/Tables/1/FloorID").getValue());
        assertEquals("2", read(cafe + "/DocNumbers/TableSequence").getValue());
    }

    @Test
    public void addTappedBeforeTheSequenceHasArrivedWaitsForItAndARefusedAddSaysSo() {
        String cafe = TestSupport.newCafe();
        TestSupport.startAsOwner(cafe, "owner");
        NavDrawerMain main = TestSupport.mainScreen();
        // page skips idle, so the sequence read has not arrived yet; the first tap only gets
        // please_wait, and the idle inside add lets it arrive before the second tap.
        View stores = page(main, R.id.nav_Stores);
        add(stores, R.id.store, "Terrace", R.id.addstore);
        assertEquals(main.getString(R.string.please_wait), ShadowToast.getTextOfLatestToast());
        assertFalse(read(cafe + "/Stores/1").exists());
        add(stores, R.id.store, "Terrace", R.id.addstore);
        assertEquals("Terrace", read(cafe + "/Stores/1/Name").getValue());

        View floors = page(main, R.id.nav_Floors);
        add(floors, R.id.Floor, "Roof", R.id.addFloor);
        assertEquals(main.getString(R.string.please_wait), ShadowToast.getTextOfLatestToast());
        assertFalse(read(cafe + "/Floors/0").exists());
        add(floors, R.id.Floor, "Roof", R.id.addFloor);
        assertEquals("Roof", read(cafe + "/Floors/0/Name").getValue());

        // With writes under Floors refused, the add shows the failure's own message as its toast.
        FirebaseDatabase.denyWrites(cafe + "/Floors");
        add(floors, R.id.Floor, "Cellar", R.id.addFloor);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        FirebaseDatabase.denyWrites(cafe + "/Stores");
        // open waits for the page's data, unlike page, so the toast reports the refusal and not
        // please_wait.
        stores = TestSupport.open(main, R.id.nav_Stores).getView();
        add(stores, R.id.store, "Garden", R.id.addstore);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
    }

    /** Chooses a drawer entry and returns its page as it stands before anything the page asked for has arrived. */
    private static View page(NavDrawerMain main, int entry) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(entry));
        // Running the pending transaction attaches the fragment so its view exists, while its
        // asynchronous loads stay queued.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    /**
     * Sets the text, which replaces any earlier text, then clicks and idles so writes and
     * callbacks finish before the caller asserts.
     */
    private static void add(View form, int field, String name, int button) {
        ((EditText) form.findViewById(field)).setText(name);
        form.findViewById(button).performClick();
        idle();
    }
}

/*
 * Drives the screens that manage categories, subcategories and items: the list fragments opened
 * from the drawer, the New and Edit activities they start, and the Tab1 to Tab4 forms. Before each
 * test the user is an owner of a fresh cafe on the main screen. Helpers seed data under that cafe,
 * start whatever activity the main screen last asked for, fill forms and read values relative to
 * the cafe. The assertions pin the key each record is stored under and the DocNumbers sequence
 * that tracks it. They also pin each field's stored type, the picture path, toasts and field
 * errors, and what happens when writes are refused or a picture file is missing.
 */
package com.melvorio.cafeteria;

import static com.melvorio.cafeteria.TestSupport.db;
import static com.melvorio.cafeteria.TestSupport.idle;
import static com.melvorio.cafeteria.TestSupport.rowText;
import static com.melvorio.cafeteria.TestSupport.start;
import static com.melvorio.cafeteria.TestSupport.text;
import static com.melvorio.cafeteria.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.ManageItems.EditArticles;
import com.melvorio.cafeteria.ManageItems.EditCategory;
import com.melvorio.cafeteria.ManageItems.EditSubCategory;
import com.melvorio.cafeteria.ManageItems.NewArticles;
import com.melvorio.cafeteria.ManageItems.NewCategory;
import com.melvorio.cafeteria.ManageItems.NewSubCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/** Categories, subcategories and items through their list, new and edit screens, and the Tab1-Tab4 forms. */
@RunWith(RobolectricTestRunner.class)
public class ManageItemsTest {

    /**
     * A new instance is made for each test, so each test gets its own cafe key.
     */
    private final String cafe = TestSupport.newCafe();
    /**
     * The main screen the drawer fragments live in; `opened` takes new screens from its started
     * intents.
     */
    private NavDrawerMain main;

    @Before
    public void setUp() {
        // Makes the owner account and cafe, and the main screen is built after that.
        TestSupport.startAsOwner(cafe, "Owner");
        main = TestSupport.mainScreen();
    }

    @Test
    public void aCategoryIsCreatedEditedAndRemoved() {
        // The list view stays held, so later assertions see the adapter updating from the
        // database.
        ListView list = TestSupport.open(main, R.id.nav_Categories).getView().findViewById(R.id.ManageCategoryListView);
        // The category FAB starts NewCategory, and `opened` builds that activity from the intent.
        NewCategory create = (NewCategory) opened(main.findViewById(R.id.fab_category));
        type(form(create), R.id.maincategory, "Drinks");
        create.findViewById(R.id.addcategory).performClick();
        // The name alone is not enough: a missing description stops the save with a field error.
        assertEquals("Required.", error(form(create), R.id.maincategorydescription));
        type(form(create), R.id.maincategorydescription, "All drinks");
        create.findViewById(R.id.addcategory).performClick();
        idle();
        assertEquals("Category Created !", ShadowToast.getTextOfLatestToast());
        // The first category goes under key 0, and the sequence, stored as the string "1", points
        // at the next key.
        assertEquals("Drinks", read("Categories/0/Name").getValue());
        assertEquals("1", read("DocNumbers/CategorySequence").getValue());
        // The form clears after a save, ready for the next category.
        assertEquals("", text(form(create), R.id.maincategory));
        assertEquals("All drinks", rowText(list, 0, R.id.categoryDiscriptionlist));

        // Tapping a row starts EditCategory for it, so `opened` is passed no button.
        shadowOf(list).performItemClick(0);
        EditCategory edit = (EditCategory) opened(null);
        assertEquals("Drinks", text(form(edit), R.id.category));
        type(form(edit), R.id.category, "");
        edit.findViewById(R.id.Save).performClick();
        // An emptied name is refused with the same field error.
        assertEquals("Required.", error(form(edit), R.id.category));
        type(form(edit), R.id.category, "Beverages");
        edit.findViewById(R.id.Save).performClick();
        idle();
        assertEquals("Category Updated!", ShadowToast.getTextOfLatestToast());
        // A successful edit closes the edit screen.
        assertTrue(edit.isFinishing());
        assertEquals("Beverages", rowText(list, 0, R.id.CategoryNamelist));

        // The row's delete image asks for confirmation, and the positive button removes key 0,
        // which empties the list.
        list.getChildAt(0).findViewById(R.id.image1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Category Removed!", ShadowToast.getTextOfLatestToast());
        assertFalse(read("Categories/0").exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aSubcategoryGoesUnderTheChosenCategory() {
        ListView list = TestSupport.open(main, R.id.nav_SubCategories).getView().findViewById(R.id.ManageSubCategoryListView);
        NewSubCategory create = (NewSubCategory) opened(main.findViewById(R.id.fab_subcategory));
        type(form(create), R.id.Subcategory, "Hot");
        type(form(create), R.id.subcategorydescription, "Hot drinks");
        create.findViewById(R.id.addSubcategory).performClick();
        // With no categories to choose, the save stops with this toast and writes no SubCategories
        // node.
        assertEquals(create.getString(R.string.errorMainCategory), ShadowToast.getTextOfLatestToast());
        assertFalse(read("SubCategories").exists());

        // Seeds keys 0 and 1, so spinner position 1 is Food at key 1.
        category(0, "Drinks");
        category(1, "Food");
        choose(form(create), R.id.CategoryName, 1);
        create.findViewById(R.id.addSubcategory).performClick();
        idle();
        assertEquals("Sub-Category Created !", ShadowToast.getTextOfLatestToast());
        // The new subcategory stores its CatID as the number 1.
        assertEquals(1L, read("SubCategories/0/CatID").getValue());
        assertEquals("Hot", rowText(list, 0, R.id.CategoryNamelist));

        shadowOf(list).performItemClick(0);
        EditSubCategory edit = (EditSubCategory) opened(null);
        // The edit screen preselects the row's category in the spinner.
        assertEquals(1, ((Spinner) edit.findViewById(R.id.CategoryName)).getSelectedItemPosition());
        type(form(edit), R.id.Subcategory, "Warm");
        choose(form(edit), R.id.CategoryName, 0);
        edit.findViewById(R.id.Save).performClick();
        idle();
        assertEquals("SubCategory Updated!", ShadowToast.getTextOfLatestToast());
        // The edit stores CatID as the string "0": the test pins the types each screen writes.
        assertEquals("0", read("SubCategories/0/CatID").getValue());
        assertEquals("Warm", rowText(list, 0, R.id.CategoryNamelist));
    }

    @Test
    public void anItemWithPictureAndStockIsCreatedThenEdited() throws Exception {
        // With stock management on, the stock field becomes required.
        db().child(cafe + "/ExtraCharges/ManageStock").setValue("T");
        // Granted before the pick, so the gallery intent starts without a permission prompt.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListView list = TestSupport.open(main, R.id.nav_Items).getView().findViewById(R.id.ManageArticlesListView);
        NewArticles create = (NewArticles) opened(main.findViewById(R.id.fab_articles));
        fill(form(create), "Tea", "2.5", "5");
        create.findViewById(R.id.ItemAdd).performClick();
        // With no subcategory to choose, the save stops with this toast.
        assertEquals(create.getString(R.string.errorsubCategory), ShadowToast.getTextOfLatestToast());

        subCategory(0, "Hot");
        subCategory(1, "Cold");
        choose(form(create), R.id.Subcategory, 0);
        type(form(create), R.id.Item_Stock, "");
        create.findViewById(R.id.ItemAdd).performClick();
        // An empty stock field is refused once stock is managed.
        assertEquals("Required.", error(form(create), R.id.Item_Stock));
        type(form(create), R.id.Item_Stock, "5");
        ((CheckBox) create.findViewById(R.id.Available)).setChecked(true);
        ((CheckBox) create.findViewById(R.id.NeedKitchen)).setChecked(true);
        create.findViewById(R.id.ItemImage).performClick();
        // The picture button starts a gallery pick for a result; the result carries the temp
        // file's URI back.
        Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
        idle();
        // The upload finishes before the item is saved.
        assertEquals("Upload Done!", ShadowToast.getTextOfLatestToast());
        create.findViewById(R.id.ItemAdd).performClick();
        idle();
        assertEquals("Item Created !", ShadowToast.getTextOfLatestToast());
        DataSnapshot tea = read("Items/0");
        // The price and SubCatID are stored as strings, while Available, KitchenNeed and
        // CurrentStock are numbers, with 1 for a ticked box.
        assertEquals("2.5", tea.child("Price").getValue());
        assertEquals("0", tea.child("SubCatID").getValue());
        assertEquals(1L, tea.child("Available").getValue());
        assertEquals(1L, tea.child("KitchenNeed").getValue());
        assertEquals(5L, tea.child("CurrentStock").getValue());
        // The stored image URL names a non-empty file, so the picked picture was copied somewhere
        // readable.
        assertTrue(new File(Uri.parse((String) tea.child("ImageUrl").getValue()).getPath()).length() > 0);

        // The same form again, this time with no picture picked.
        fill(form(create), "Juice", "4", "3");
        ((CheckBox) create.findViewById(R.id.Available)).setChecked(false);
        choose(form(create), R.id.Subcategory, 1);
        create.findViewById(R.id.ItemAdd).performClick();
        idle();
        // With no picture, the item gets the bundled no-picture resource URI rather than the
        // previous item's picture.
        assertEquals("android.resource://com.melvorio.cafeteria/drawable/nopicavailable.png", read("Items/1/ImageUrl").getValue());
        assertEquals(0L, read("Items/1/Available").getValue());
        assertEquals("1", read("Items/1/SubCatID").getValue());
        // Two items saved, so the sequence is "2".
        assertEquals("2", read("DocNumbers/ItemSequence").getValue());

        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        EditArticles edit = (EditArticles) opened(null);
        // The edit screen opens with the stored stock and availability.
        assertEquals("5", text(form(edit), R.id.Item_Stock));
        assertTrue(((CheckBox) edit.findViewById(R.id.Available)).isChecked());
        type(form(edit), R.id.ItemPrice, "3");
        type(form(edit), R.id.Item_Stock, "9");
        choose(form(edit), R.id.Subcategory, 1);
        edit.findViewById(R.id.Save).performClick();
        idle();
        // Saving closes the edit screen and writes price, stock and subcategory over Items/0.
        assertTrue(edit.isFinishing());
        assertEquals("Item Changed !", ShadowToast.getTextOfLatestToast());
        tea = read("Items/0");
        assertEquals("3", tea.child("Price").getValue());
        assertEquals(9L, tea.child("CurrentStock").getValue());
        assertEquals("1", tea.child("SubCatID").getValue());
        // The list adapter's row reflects the new price without reopening the list.
        assertEquals("3", ((com.melvorio.cafeteria.ArrayLists.ArrayListEditItems) list.getAdapter().getItem(0)).getmItemPrice());
    }

    @Test
    public void theTabFormsSaveCategorySubcategoryAndItemAsTheirScreensDo() throws Exception {
        // Tab1 is a fragment in the main screen, so its views are searched directly and no
        // activity is started.
        View tab1 = TestSupport.open(main, R.id.nav_Tab1).getView();
        type(tab1, R.id.maincategory, "Drinks");
        tab1.findViewById(R.id.addcategory).performClick();
        assertEquals("Required.", error(tab1, R.id.maincategorydescription));
        type(tab1, R.id.maincategorydescription, "All drinks");
        tab1.findViewById(R.id.addcategory).performClick();
        idle();
        assertEquals("Category Created !", ShadowToast.getTextOfLatestToast());
        assertEquals("All drinks", read("Categories/0/Description").getValue());
        assertEquals("1", read("DocNumbers/CategorySequence").getValue());

        // The category at key 1 becomes spinner position 1 in Tab2, beside Drinks at key 0.
        category(1, "Food");
        View tab2 = TestSupport.open(main, R.id.nav_Tab2).getView();
        type(tab2, R.id.Subcategory, "Hot");
        type(tab2, R.id.subcategorydescription, "Hot drinks");
        choose(tab2, R.id.CategoryName, 1);
        tab2.findViewById(R.id.addSubcategory).performClick();
        idle();
        assertEquals("Sub-Category Created !", ShadowToast.getTextOfLatestToast());
        assertEquals("Hot", read("SubCategories/0/Name").getValue());
        // Like NewSubCategory, Tab2 stores CatID as a number.
        assertEquals(1L, read("SubCategories/0/CatID").getValue());

        db().child(cafe + "/ExtraCharges/ManageStock").setValue("T");
        // Subcategories are now Hot at key 0 and Cold at key 1, so position 1 is key 1.
        subCategory(1, "Cold");
        View tab3 = TestSupport.open(main, R.id.nav_Tab3).getView();
        // Empty stock with stock management on gives a field error.
        fill(tab3, "Juice", "4", "");
        tab3.findViewById(R.id.ItemAdd).performClick();
        assertEquals("Required.", error(tab3, R.id.Item_Stock));
        type(tab3, R.id.Item_Stock, "7");
        choose(tab3, R.id.Subcategory, 1);
        ((CheckBox) tab3.findViewById(R.id.Available)).setChecked(true);
        tab3.findViewById(R.id.ItemImage).performClick();
        // The fragment's picker is started through the main screen, so the result is handed back
        // there.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
        idle();
        tab3.findViewById(R.id.ItemAdd).performClick();
        idle();
        assertEquals("Item Created !", ShadowToast.getTextOfLatestToast());
        DataSnapshot juice = read("Items/0");
        assertEquals(7L, juice.child("CurrentStock").getValue());
        // Tab3 stores SubCatID as a number, unlike NewArticles' string.
        assertEquals(1L, juice.child("SubCatID").getValue());
        assertEquals(1L, juice.child("Available").getValue());
        // The kitchen box was left unticked, so 0 is stored.
        assertEquals(0L, juice.child("KitchenNeed").getValue());
        assertTrue(new File(Uri.parse((String) juice.child("ImageUrl").getValue()).getPath()).length() > 0);
        // The next item, saved without a picture, gets the no-picture image.
        fill(tab3, "Cola", "3", "2");
        tab3.findViewById(R.id.ItemAdd).performClick();
        idle();
        assertEquals("android.resource://com.melvorio.cafeteria/drawable/nopicavailable.png", read("Items/1/ImageUrl").getValue());

        ListView items = TestSupport.open(main, R.id.nav_Items).getView().findViewById(R.id.ManageArticlesListView);
        shadowOf(items).performItemClick(0);
        // The item list passes the stored stock to the edit screen as a string extra.
        assertEquals("7", shadowOf(main).getNextStartedActivity().getStringExtra("mCurrentStock"));
    }

    @Test
    public void tab4FindsAnItemByNameAndSavesItsChanges() {
        subCategory(0, "Hot");
        Map<String, Object> items = new HashMap<>();
        TestSupport.item(items, 0, "Green Tea", "3", 1);
        TestSupport.item(items, 1, "Coffee", "3", 1);
        TestSupport.item(items, 2, "Black Tea", "3", 1);
        // Only Black Tea gets a stock value, to check that editing keeps it.
        items.put("Items/2/CurrentStock", 4);
        db().child(cafe).updateChildren(items);
        View tab4 = TestSupport.open(main, R.id.nav_Tab4).getView();
        ListView found = tab4.findViewById(R.id.list);
        // The search ignores case: "TEA" matches Green Tea and Black Tea but not Coffee, and Black
        // Tea is the second row.
        type(tab4, R.id.search_box, "TEA");
        idle();
        assertEquals(View.VISIBLE, found.getVisibility());
        assertEquals(2, found.getAdapter().getCount());
        assertEquals("Black Tea", rowText(found, 1, R.id.edititem_itemname));

        // Picking a result fills the form with that item, ticks its availability and hides the
        // result list.
        shadowOf(found).performItemClick(1);
        assertEquals("Black Tea", text(tab4, R.id.ItemName));
        assertTrue(((CheckBox) tab4.findViewById(R.id.Available)).isChecked());
        assertEquals(View.GONE, found.getVisibility());
        type(tab4, R.id.ItemPrice, "6");
        ((CheckBox) tab4.findViewById(R.id.Available)).setChecked(false);
        tab4.findViewById(R.id.Submit).performClick();
        idle();
        assertEquals("Item Changed !", ShadowToast.getTextOfLatestToast());
        DataSnapshot tea = read("Items/2");
        assertEquals("6", tea.child("Price").getValue());
        assertEquals(0L, tea.child("Available").getValue());
        // Stock is not on the Tab4 form, and the save keeps the stored 4.
        assertEquals(4L, tea.child("CurrentStock").getValue());
        // After the save the search is cleared and Submit is hidden until the next pick.
        assertEquals("", text(tab4, R.id.search_box));
        assertEquals(View.GONE, tab4.findViewById(R.id.Submit).getVisibility());
    }

    @Test
    public void theTabFormsNumberFromZeroWithoutSequencesAndShowWhatFails() throws Exception {
        // With no sequences at all, the tab forms start at key 0 and create each sequence.
        db().child(cafe + "/DocNumbers").removeValue();
        View tab1 = TestSupport.open(main, R.id.nav_Tab1).getView();
        // Saves the category "Hot" with the description "Hot ones".
        tabSave(tab1, R.id.addcategory, R.id.maincategory, R.id.maincategorydescription);
        assertEquals("Category Created !", ShadowToast.getTextOfLatestToast());
        assertEquals("1", read("DocNumbers/CategorySequence").getValue());
        // Keys with a gap: the spinners' second entries are key 2.
        category(2, "Food");
        View tab2 = TestSupport.open(main, R.id.nav_Tab2).getView();
        choose(tab2, R.id.CategoryName, 1);
        tabSave(tab2, R.id.addSubcategory, R.id.Subcategory, R.id.subcategorydescription);
        assertEquals("Hot", read("SubCategories/0/Name").getValue());
        // The spinner holds keys 0 and 2, so position 1 stores CatID 2 and not the position 1.
        assertEquals(2L, read("SubCategories/0/CatID").getValue());
        // Again keys 0 and 2, so the item's SubCatID is 2.
        subCategory(2, "Cold");
        View tab3 = TestSupport.open(main, R.id.nav_Tab3).getView();
        tab3.findViewById(R.id.ItemImage).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // A URI to a file that does not exist.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/missing.png"))));
        idle();
        // The failed upload closes its progress dialog, and the toast names the file.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("missing.png"));
        fill(tab3, "Juice", "4", "");
        choose(tab3, R.id.Subcategory, 1);
        // The item still saves without a picture and starts its sequence at "1".
        tabSave(tab3, R.id.ItemAdd);
        assertEquals("Item Created !", ShadowToast.getTextOfLatestToast());
        assertEquals("Juice", read("Items/0/Name").getValue());
        assertEquals(2L, read("Items/0/SubCatID").getValue());
        assertEquals("1", read("DocNumbers/ItemSequence").getValue());

        // Refused writes show the service's message, not success.
        com.google.firebase.database.FirebaseDatabase.denyWrites(cafe + "/Categories");
        com.google.firebase.database.FirebaseDatabase.denyWrites(cafe + "/SubCategories");
        com.google.firebase.database.FirebaseDatabase.denyWrites(cafe + "/Items");
        // Each tab form reports the refused write as a toast instead of success.
        tabSave(TestSupport.open(main, R.id.nav_Tab1).getView(), R.id.addcategory, R.id.maincategory, R.id.maincategorydescription);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        tabSave(TestSupport.open(main, R.id.nav_Tab2).getView(), R.id.addSubcategory, R.id.Subcategory, R.id.subcategorydescription);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        tab3 = TestSupport.open(main, R.id.nav_Tab3).getView();
        fill(tab3, "Cola", "3", "");
        tabSave(tab3, R.id.ItemAdd);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        // The refused item write leaves no Items/1.
        assertFalse(read("Items/1").exists());
    }

    @Test
    public void tab4ChangesOnlyThePickedItemAndShowsWhatFails() {
        Map<String, Object> items = new HashMap<>();
        TestSupport.item(items, 0, "Green Tea", "3", 1);
        TestSupport.item(items, 1, "Coffee", "3", 1);
        // Coffee's SubCatID is the string "1", to check that the Tab4 save keeps it.
        items.put("Items/1/SubCatID", "1");
        db().child(cafe).updateChildren(items);
        View tab4 = TestSupport.open(main, R.id.nav_Tab4).getView();
        ListView found = tab4.findViewById(R.id.list);
        // Submit stays hidden until an item is picked.
        assertEquals(View.GONE, tab4.findViewById(R.id.Submit).getVisibility());
        tab4.findViewById(R.id.ItemImage).performClick();
        assertEquals("Choose an item first!", ShadowToast.getTextOfLatestToast());
        // The picture button refuses with a toast and starts no picker while nothing is picked.
        org.junit.Assert.assertNull(shadowOf(main).getNextStartedActivityForResult());
        // Changed after the tab opened, and the search result shows the new stock, so the tab
        // reads live data.
        db().child(cafe + "/Items/0/CurrentStock").setValue(8);
        idle();
        type(tab4, R.id.search_box, "green");
        idle();
        assertEquals(8L, ((com.melvorio.cafeteria.ArrayLists.ArrayListEditItems) found.getAdapter().getItem(0)).getmStock());

        type(tab4, R.id.search_box, "coffee");
        idle();
        shadowOf(found).performItemClick(0);
        // Another item changes while Coffee is open.
        db().child(cafe + "/Items/0/Price").setValue("5");
        idle();
        // A failed picture upload while Coffee is open closes its dialog and names the file.
        tab4.findViewById(R.id.ItemImage).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/missing.png"))));
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("missing.png"));
        type(tab4, R.id.ItemPrice, "6");
        tab4.findViewById(R.id.Submit).performClick();
        idle();
        // Only the picked item is saved. Coffee keeps its SubCatID, and the Green Tea change made
        // meanwhile is not overwritten.
        assertEquals("6", read("Items/1/Price").getValue());
        assertEquals("1", read("Items/1/SubCatID").getValue());
        assertEquals("Green Tea", read("Items/0/Name").getValue());

        type(tab4, R.id.search_box, "coffee");
        idle();
        shadowOf(found).performItemClick(0);
        // Writes are refused for the next save of Coffee.
        com.google.firebase.database.FirebaseDatabase.denyWrites(cafe + "/Items");
        tab4.findViewById(R.id.Submit).performClick();
        idle();
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        // After the refused save the form still holds Coffee.
        assertEquals("Coffee", text(tab4, R.id.ItemName));
    }

    /** Fills a Tab form's name and description fields (if any), saves, and runs what the save posted. */
    private static void tabSave(View tab, int save, int... nameAndDescription) {
        // The first id gets the name "Hot" and any others get "Hot ones". With no ids, as for
        // Tab3, nothing is typed and only save is clicked.
        for (int field : nameAndDescription) {
            type(tab, field, field == nameAndDescription[0] ? "Hot" : "Hot ones");
        }
        tab.findViewById(save).performClick();
        idle();
    }

    /**
     * Writes a category's Name and Description under the given key, then idles so listening
     * screens update.
     */
    private void category(int key, String name) {
        db().child(cafe + "/Categories/" + key + "/Name").setValue(name);
        db().child(cafe + "/Categories/" + key + "/Description").setValue(name + " about");
        idle();
    }

    /**
     * Every seeded subcategory belongs to category 0.
     */
    private void subCategory(int key, String name) {
        db().child(cafe + "/SubCategories/" + key + "/Name").setValue(name);
        db().child(cafe + "/SubCategories/" + key + "/CatID").setValue(0);
        db().child(cafe + "/SubCategories/" + key + "/Description").setValue(name + " about");
        idle();
    }

    /**
     * Fills the four item fields, with the description derived from the name; an empty stock
     * leaves that field blank.
     */
    private static void fill(View form, String name, String price, String stock) {
        type(form, R.id.ItemName, name);
        type(form, R.id.ItemPrice, price);
        type(form, R.id.ItemDiscription_text, name + " about");
        type(form, R.id.Item_Stock, stock);
    }

    /** A picture in the device's files, as the gallery hands it back. */
    private static Uri picture() throws Exception {
        // A temp file with a few bytes, enough for the non-empty check on the copied picture.
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        return Uri.fromFile(file);
    }

    /** Clicks the button (or nothing: a row was tapped) and starts the screen it asks for. */
    private Activity opened(View button) {
        if (button != null) {
            button.performClick();
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        return start(screenClass(intent), intent);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screenClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The decor view lets activities and fragment views share the same `type`, `text` and `error`
     * helpers.
     */
    private static View form(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    private static void choose(View form, int spinner, int position) {
        ((Spinner) form.findViewById(spinner)).setSelection(position);
        idle();
    }

    private static String error(View form, int field) {
        // `String.valueOf` gives "null" when a field has no error, so a comparison fails with a
        // readable message.
        return String.valueOf(((EditText) form.findViewById(field)).getError());
    }

    /**
     * Paths are relative to this test's cafe.
     */
    private DataSnapshot read(String path) {
        return TestSupport.read(cafe + "/" + path);
    }

    @Test
    public void twoItemScreensSavingAtOnceEachGetANumberOfTheirOwn() {
        // Without an item sequence, the two saves must still land under keys 0 and 1.
        db().child(cafe + "/DocNumbers/ItemSequence").removeValue();
        subCategory(0, "Hot");
        TestSupport.open(main, R.id.nav_Items);
        NewArticles first = (NewArticles) opened(main.findViewById(R.id.fab_articles));
        NewArticles second = (NewArticles) opened(main.findViewById(R.id.fab_articles));
        fill(form(first), "Tea", "2", "");
        fill(form(second), "Juice", "4", "");
        first.findViewById(R.id.ItemAdd).performClick();
        // Both saves are clicked before anything posted runs; they still get different keys, and
        // the sequence ends at "2".
        second.findViewById(R.id.ItemAdd).performClick();
        idle();
        assertEquals("Item Created !", ShadowToast.getTextOfLatestToast());
        assertEquals("Tea", read("Items/0/Name").getValue());
        assertEquals("Juice", read("Items/1/Name").getValue());
        assertEquals("2", read("DocNumbers/ItemSequence").getValue());
    }

    @Test
    public void aFailedPictureUploadOrItemSaveIsShownAsAFailure() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        subCategory(0, "Hot");
        Map<String, Object> items = new HashMap<>();
        TestSupport.item(items, 0, "Tea", "3", 1);
        db().child(cafe).updateChildren(items);
        ListView list = TestSupport.open(main, R.id.nav_Items).getView().findViewById(R.id.ManageArticlesListView);
        // The ".gone" file is never created, so the upload of it fails.
        Uri gone = Uri.fromFile(new File(picture().getPath() + ".gone"));
        NewArticles create = (NewArticles) opened(main.findViewById(R.id.fab_articles));
        pick(create, gone);
        // The failed upload closes its progress dialog, and the toast names the file.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(".gone"));

        FirebaseDatabase.denyWrites(cafe + "/Items");
        fill(form(create), "Juice", "4", "");
        create.findViewById(R.id.ItemAdd).performClick();
        idle();
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        // The refused write leaves no second item.
        assertFalse(read("Items/1").exists());

        shadowOf(list).performItemClick(0);
        EditArticles edit = (EditArticles) opened(null);
        pick(edit, gone);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(".gone"));
        type(form(edit), R.id.ItemPrice, "5");
        edit.findViewById(R.id.Save).performClick();
        idle();
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        // The refused edit leaves the stored price at "3".
        assertEquals("3", read("Items/0/Price").getValue());
    }

    @Test
    public void anItemOrSubcategoryWithoutAFieldShowsNoneOfTheRowBefore() {
        Map<String, Object> items = new HashMap<>();
        TestSupport.item(items, 0, "Tea", "3", 1);
        TestSupport.item(items, 1, "Cake", "5", 0);
        items.put("Items/0/ImageUrl", "file:///menu/0.png");
        items.put("Items/0/CurrentStock", 4);
        // Cake has no image URL and no SubCatID, while Tea before it has both plus a stock.
        items.remove("Items/1/ImageUrl");
        items.remove("Items/1/SubCatID");
        db().child(cafe).updateChildren(items);
        ListView list = TestSupport.open(main, R.id.nav_Items).getView().findViewById(R.id.ManageArticlesListView);
        // Each pass changes Cake's price, so the extras come from the current data, not a row
        // filled once.
        for (String price : new String[]{"5", "6"}) {
            db().child(cafe + "/Items/1/Price").setValue(price);
            idle();
            shadowOf(list).performItemClick(1);
            Intent cake = shadowOf(main).getNextStartedActivity();
            assertEquals(price, cake.getStringExtra("mItemPrice"));
            // The missing fields come out as the no-picture image, stock "0" and "null". None of
            // Tea's values carry over.
            assertEquals("android.resource://com.melvorio.cafeteria/drawable/nopicavailable.png", cake.getStringExtra("mImagePath"));
            assertEquals("0", cake.getStringExtra("mCurrentStock"));
            assertEquals("null", cake.getStringExtra("mSubCat"));
        }

        subCategory(0, "Hot");
        db().child(cafe + "/SubCategories/1/Name").setValue("Cold");
        db().child(cafe + "/SubCategories/1/Description").setValue("Cold about");
        list = TestSupport.open(main, R.id.nav_SubCategories).getView().findViewById(R.id.ManageSubCategoryListView);
        shadowOf(list).performItemClick(1);
        // A subcategory with no CatID passes "null".
        assertEquals("null", shadowOf(main).getNextStartedActivity().getStringExtra("mSubCategoryCatID"));
        db().child(cafe + "/SubCategories/1/Name").setValue("Iced");
        idle();
        // A rename shows in the open subcategory list.
        assertEquals("Iced", rowText(list, 1, R.id.CategoryNamelist));
    }

    @Test
    public void aCafeWithoutCategorySequencesStillAddsACategoryAndASubcategoryAndARefusedAddSaysSo() {
        // Only the category and subcategory sequences are removed.
        db().child(cafe + "/DocNumbers/CategorySequence").removeValue();
        db().child(cafe + "/DocNumbers/SubCategorySequence").removeValue();
        TestSupport.open(main, R.id.nav_Categories);
        NewCategory create = (NewCategory) opened(main.findViewById(R.id.fab_category));
        type(form(create), R.id.maincategory, "Drinks");
        type(form(create), R.id.maincategorydescription, "All drinks");
        create.findViewById(R.id.addcategory).performClick();
        idle();
        assertEquals("Drinks", read("Categories/0/Name").getValue());
        // The category still goes to key 0 and starts its sequence at "1".
        assertEquals("1", read("DocNumbers/CategorySequence").getValue());

        TestSupport.open(main, R.id.nav_SubCategories);
        NewSubCategory sub = (NewSubCategory) opened(main.findViewById(R.id.fab_subcategory));
        type(form(sub), R.id.Subcategory, "Hot");
        type(form(sub), R.id.subcategorydescription, "Hot drinks");
        sub.findViewById(R.id.addSubcategory).performClick();
        idle();
        assertEquals("Hot", read("SubCategories/0/Name").getValue());
        // The subcategory also goes to key 0 and starts its sequence at "1".
        assertEquals("1", read("DocNumbers/SubCategorySequence").getValue());

        FirebaseDatabase.denyWrites(cafe + "/Categories");
        FirebaseDatabase.denyWrites(cafe + "/SubCategories");
        // The still-open New screens are reused, so each refused add reports "Permission denied".
        type(form(create), R.id.maincategory, "Food");
        type(form(create), R.id.maincategorydescription, "All food");
        create.findViewById(R.id.addcategory).performClick();
        idle();
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        type(form(sub), R.id.Subcategory, "Cold");
        type(form(sub), R.id.subcategorydescription, "Cold drinks");
        sub.findViewById(R.id.addSubcategory).performClick();
        idle();
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
    }

    /** Picks picture in screen's gallery picker, as the user does. */
    private static void pick(Activity screen, Uri picture) {
        // Clicks the picture button, answers its gallery request with the given URI and runs what
        // that posted.
        screen.findViewById(R.id.ItemImage).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
    }
}

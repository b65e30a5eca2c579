/*
 * Robolectric tests that give each test a new cafe key, write a small menu and a signed-up
 * customer under it, and then drive the customer's main screen. They check the category and
 * subcategory tabs, the menu, favorites and cart lists, and the ItemDetails screen. Each check
 * reads both the views and the database paths the app writes: cart lines under Cart/uid, favorites
 * and ratings under Items, stock under Items/CurrentStock, and orders under Orders. Some tests
 * change the database before the main screen opens and others after, to show that the open lists
 * follow it. A test must set main before it calls details or list.
 */
package com.melvorio.cafeteria;

import static com.melvorio.cafeteria.TestSupport.all;
import static com.melvorio.cafeteria.TestSupport.db;
import static com.melvorio.cafeteria.TestSupport.idle;
import static com.melvorio.cafeteria.TestSupport.press;
import static com.melvorio.cafeteria.TestSupport.read;
import static com.melvorio.cafeteria.TestSupport.rowText;
import static com.melvorio.cafeteria.TestSupport.start;
import static com.melvorio.cafeteria.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.android.material.tabs.TabLayout;
import com.melvorio.cafeteria.ArrayLists.Items;
import com.melvorio.cafeteria.NewMenu.ItemDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The customer's menu: categories and subcategories as tabs, item details, favorites, stock. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own key from newCafe, and
     * every path written or read here starts with it.
     */
    private final String cafe = TestSupport.newCafe();
    /**
     * The customer's key, set in setUp; the Cart and Favorites paths are keyed by it.
     */
    private String uid;
    /**
     * Left unset until a test calls TestSupport.mainScreen; details and list read it and fail if
     * it is still null.
     */
    private NavDrawerMain main;

    @Before
    public void setUp() {
        TestSupport.startAsOwner(cafe, "Owner");
        // As NewCategory, NewSubCategory and NewArticles write them.
        Map<String, Object> menu = new HashMap<>();
        // Categories are keyed 0 and 1, and each subcategory points at its category through an int
        // CatID: Hot and Cold at 0 (Drinks), Mains at 1 (Food).
        menu.put("Categories/0/Name", "Drinks");
        menu.put("Categories/1/Name", "Food");
        menu.put("SubCategories/0/Name", "Hot");
        menu.put("SubCategories/0/CatID", 0);
        menu.put("SubCategories/1/Name", "Cold");
        menu.put("SubCategories/1/CatID", 0);
        menu.put("SubCategories/2/Name", "Mains");
        menu.put("SubCategories/2/CatID", 1);
        // SubCatID is a string, unlike CatID: Tea and Coffee go to "0" (Hot), Juice to "1" (Cold),
        // Burger to "2" (Mains). Cocoa also goes to Hot but with Available 0, so the Hot list
        // starts as just Tea, Coffee.
        item(menu, 0, "Tea", "2.5", "0", 1);
        item(menu, 1, "Coffee", "3", "0", 1);
        item(menu, 2, "Juice", "4", "1", 1);
        item(menu, 3, "Burger", "9", "2", 1);
        item(menu, 4, "Cocoa", "2", "0", 0);
        // One updateChildren call writes every path in the map at once, under this test's cafe
        // key.
        db().child(cafe).updateChildren(menu);
        uid = TestSupport.signUpCustomer(cafe, "Ann");
    }

    @Test
    public void menuShowsCategoriesSubcategoriesAndTheirAvailableItems() {
        main = TestSupport.mainScreen();
        View page = main.findViewById(R.id.fragment_container);
        // The first parent tab layout holds the category titles. There is one child tab layout per
        // category, in category order: Drinks' then Food's.
        assertEquals(Arrays.asList("Drinks", "Food"), tabs(all(page, R.id.tabLayout_parent).get(0)));
        List<View> subTabs = all(page, R.id.tabLayout_child);
        assertEquals(Arrays.asList("Hot", "Cold"), tabs(subTabs.get(0)));
        assertEquals(Arrays.asList("Mains"), tabs(subTabs.get(1)));
        // list finds each subcategory page by its first name. Cocoa's absence from Hot shows that
        // unavailable items are left out.
        assertEquals(Arrays.asList("Tea", "Coffee"), names(list("Tea")));
        assertEquals(Arrays.asList("Juice"), names(list("Juice")));
        assertEquals(Arrays.asList("Burger"), names(list("Burger")));
        // The price string is shown as stored ("2.5", not "2.50"), and the details text is the
        // Description that item writes as name plus " about".
        assertEquals("2.5", rowText(list("Tea"), 0, R.id.default_text_view));
        assertEquals("Tea about", rowText(list("Tea"), 0, R.id.DetailsText));
    }

    @Test
    public void addFromTheListAndFromDetailsWithAQuantity() {
        main = TestSupport.mainScreen();
        // Row 1 of Hot is Coffee. Its add icon writes a line keyed by the item key 1, with
        // Quantity 1 and ItemTotal 3 (price 3 × 1), both as numbers.
        list("Tea").getChildAt(1).findViewById(R.id.icon).performClick();
        idle();
        assertEquals("Item Added!", ShadowToast.getTextOfLatestToast());
        assertEquals(1L, read(cafe + "/Cart/" + uid + "/1/Quantity").getValue());
        assertEquals(3L, read(cafe + "/Cart/" + uid + "/1/ItemTotal").getValue());

        ItemDetails details = details(list("Tea"), 0);
        assertEquals("Tea", text(details, R.id.ItemName));
        // Minus at 1 leaves the quantity at 1. Two plus taps then give 3, and the total is 3 × 2.5
        // = 7.5.
        press(details, R.string.minus);
        assertEquals("1", text(details, R.id.quantity));
        press(details, R.string.plus);
        press(details, R.string.plus);
        assertEquals("3", text(details, R.id.quantity));
        assertEquals("7.5", text(details, R.id.ItemTotal));
        press(details, R.string.add_to_cart);
        idle();
        assertTrue(details.isFinishing());
        assertEquals(3L, read(cafe + "/Cart/" + uid + "/0/Quantity").getValue());
        assertEquals(7.5, read(cafe + "/Cart/" + uid + "/0/ItemTotal").getValue());

        ListView cart = main.findViewById(R.id.Cart_listView);
        // The cart beside the menu lists both lines, with Tea in row 1 after Coffee.
        assertEquals(2, cart.getAdapter().getCount());
        assertEquals("Tea", rowText(cart, 1, R.id.ItemName_ordered));
        assertEquals("7.5", rowText(cart, 1, R.id.ItemTotal_Ordered));
        // 3 + 7.5 = 10.5 with the " USD" suffix. The badge "+2" counts lines, not the 4 units they
        // hold.
        assertEquals("10.5 USD", text(main, R.id.Total_of_Cart));
        assertEquals("+2", text(main, R.id.notifications));
    }

    @Test
    public void aFavoriteIsListedAndAddsToTheCartFromItsDetails() {
        main = TestSupport.mainScreen();
        ListView favorites = main.findViewById(R.id.ItemsListViewMenuFAV);
        // The list starts empty because no item has this customer's key under Favorites.
        assertEquals(0, favorites.getAdapter().getCount());
        ItemDetails details = details(list("Tea"), 0);
        details.findViewById(R.id.myFavoriteButton).performClick();
        idle();
        assertEquals("Item Add To Favorites ", ShadowToast.getTextOfLatestToast());
        // A favorite is stored as the string "T" under the item's Favorites, keyed by uid.
        assertEquals("T", read(cafe + "/Items/0/Favorites/" + uid).getValue());

        // The Favorites tab is already open beside the menu and follows the change.
        assertEquals(1, favorites.getAdapter().getCount());
        assertEquals("Tea", rowText(favorites, 0, R.id.miwok_text_view));

        details = details(favorites, 0);
        press(details, R.string.add_to_cart);
        idle();
        assertTrue(details.isFinishing());
        // A favorites add stores KitchenNeed as the string "1", although item wrote the int 1 on
        // the item.
        assertEquals("1", read(cafe + "/Cart/" + uid + "/0/KitchenNeed").getValue());
        assertEquals(1L, read(cafe + "/Cart/" + uid + "/0/Quantity").getValue());

        details = details(favorites, 0);
        details.findViewById(R.id.myFavoriteButton).performClick();
        idle();
        assertEquals("Item Removed From Favorites ", ShadowToast.getTextOfLatestToast());
        // A second tap removes the uid node itself, not just its value, and the open Favorites
        // list drops the row.
        assertFalse(read(cafe + "/Items/0/Favorites/" + uid).exists());
        assertEquals(0, favorites.getAdapter().getCount());
    }

    @Test
    public void aFavoritesRowAddsALineTheCartCanChangeAndOrderAndRemovesItWhole() {
        // Tea is marked before the screen opens, so its favorites row exists from the start.
        db().child(cafe + "/Items/0/Favorites/" + uid).setValue("T");
        main = TestSupport.mainScreen();
        View row = ((ListView) main.findViewById(R.id.ItemsListViewMenuFAV)).getChildAt(0);
        // The favorites row's add icon also writes KitchenNeed "1".
        row.findViewById(R.id.icon).performClick();
        idle();
        assertEquals("1", read(cafe + "/Cart/" + uid + "/0/KitchenNeed").getValue());
        // The remove icon deletes the whole line: with only one line in the cart, the customer's
        // Cart node goes away entirely.
        row.findViewById(R.id.icon_remove).performClick();
        idle();
        assertFalse(read(cafe + "/Cart/" + uid).exists());
        assertEquals(0, ((ListView) main.findViewById(R.id.Cart_listView)).getAdapter().getCount());

        row.findViewById(R.id.icon).performClick();
        idle();
        ListView cart = main.findViewById(R.id.Cart_listView);
        // Changes made from the cart row store Quantity as a string, "2" and then "1". A line
        // added from the menu stores it as a Long.
        cart.getChildAt(0).findViewById(R.id.buttonadd).performClick();
        idle();
        assertEquals("2", read(cafe + "/Cart/" + uid + "/0/Quantity").getValue());
        cart.getChildAt(0).findViewById(R.id.buttonremove).performClick();
        idle();
        assertEquals("1", read(cafe + "/Cart/" + uid + "/0/Quantity").getValue());
        // Placing the order copies the line into order 1, the first order of this new cafe, and
        // keeps KitchenNeed "1".
        main.findViewById(R.id.NewOrderPlacement).performClick();
        idle();
        assertEquals("1", read(cafe + "/Orders/1/Items/0/KitchenNeed").getValue());
    }

    @Test
    public void stockAtZeroIsRefusedWhenNegativeStockIsOff() {
        Map<String, Object> stock = new HashMap<>();
        // Both flags are string "T"/"F" values. Tea starts with 0 in stock and Coffee with 1.
        stock.put("ExtraCharges/ManageStock", "T");
        stock.put("ExtraCharges/EnableNegativeStock", "F");
        stock.put("Items/0/CurrentStock", 0);
        stock.put("Items/1/CurrentStock", 1);
        db().child(cafe).updateChildren(stock);
        main = TestSupport.mainScreen();
        ListView menu = list("Tea");
        // The stock view on a row is shown while ManageStock is "T".
        assertEquals(View.VISIBLE, menu.getChildAt(0).findViewById(R.id.Menu_Item_Stock).getVisibility());

        // Tea, at stock 0, is refused with a toast, and no cart is written at all.
        menu.getChildAt(0).findViewById(R.id.icon).performClick();
        idle();
        assertEquals("Item Stock Is Zero!", ShadowToast.getTextOfLatestToast());
        assertNull(read(cafe + "/Cart/" + uid).getValue());

        // Coffee's add takes one from its stock in the database, 1 → 0, and the cart row shows the
        // new "0".
        menu.getChildAt(1).findViewById(R.id.icon).performClick();
        idle();
        assertEquals(0L, read(cafe + "/Items/1/CurrentStock").getValue());
        ListView cart = main.findViewById(R.id.Cart_listView);
        assertEquals("0", rowText(cart, 0, R.id.ItemCurrentStock));
        // A second unit would take the stock to −1. With EnableNegativeStock "F" this is refused,
        // so the quantity stays 1 and the stock stays 0.
        cart.getChildAt(0).findViewById(R.id.buttonadd).performClick();
        idle();
        assertEquals("No Negative Stock Allowed!", ShadowToast.getTextOfLatestToast());
        assertEquals(1L, read(cafe + "/Cart/" + uid + "/1/Quantity").getValue());
        assertEquals(0L, read(cafe + "/Items/1/CurrentStock").getValue());
    }

    @Test
    public void eachRowShowsItsOwnKitchenFlagAndAverageRating() {
        // Tea gets KitchenNeed 0 and Coffee gets none. The Coffee line must still carry "1", so a
        // value must not carry over from the row before it and a missing value counts as "1".
        // Tea's two ratings, 4 and 5, average to 4.5.
        db().child(cafe + "/Items/0/KitchenNeed").setValue(0);
        db().child(cafe + "/Items/1/KitchenNeed").removeValue();
        db().child(cafe + "/Items/0/Rate/a/Rate").setValue(4);
        db().child(cafe + "/Items/0/Rate/b/Rate").setValue(5);
        main = TestSupport.mainScreen();
        ListView hot = list("Tea");
        assertEquals(4.5f, ((RatingBar) hot.getChildAt(0).findViewById(R.id.ListofItems_ratingBar)).getRating(), 0);
        hot.getChildAt(1).findViewById(R.id.icon).performClick();
        idle();
        assertEquals("1", read(cafe + "/Cart/" + uid + "/1/KitchenNeed").getValue());
    }

    @Test
    public void theListFollowsPriceAndAvailability() {
        main = TestSupport.mainScreen();
        ListView hot = list("Tea");
        // These changes come after the screen opens, and the same hot ListView object is kept. Tea
        // drops out when it becomes unavailable, Cocoa joins when it becomes available, and
        // Coffee's row shows the new price.
        db().child(cafe + "/Items/1/Price").setValue("3.5");
        db().child(cafe + "/Items/0/Available").setValue(0);
        db().child(cafe + "/Items/4/Available").setValue(1);
        idle();
        // names(hot) is used rather than list("Tea"), because Tea is no longer first in any list.
        assertEquals(Arrays.asList("Coffee", "Cocoa"), names(hot));
        assertEquals("3.5", rowText(hot, 0, R.id.default_text_view));
    }

    @Test
    public void stockLeftUnderADeletedItemDoesNotBreakTheMenu() {
        main = TestSupport.mainScreen();
        // A manager deletes Coffee; a cart still counts its stock back afterwards.
        db().child(cafe + "/Items/1").removeValue();
        idle();
        // Writing CurrentStock under the removed key creates an Items/1 node with no Name, Price
        // or SubCatID. The menu must still be built from the other items after each of the two
        // writes.
        db().child(cafe + "/Items/1/CurrentStock").setValue(2);
        idle();
        db().child(cafe + "/Items/1/CurrentStock").setValue(3);
        idle();
        assertEquals("Tea", names(list("Tea")).get(0));
    }

    /** An item as NewArticles writes it (ManageStock "F": no CurrentStock). */
    private static void item(Map<String, Object> menu, int key, String name, String price, String subCat, int available) {
        // Price and SubCatID are stored as strings, while Available and KitchenNeed are ints. The
        // Description is the name plus " about", which the first test reads back.
        String item = "Items/" + key + "/";
        menu.put(item + "Name", name);
        menu.put(item + "Price", price);
        menu.put(item + "Description", name + " about");
        menu.put(item + "SubCatID", subCat);
        menu.put(item + "ImageUrl", "file:///menu/" + key + ".png");
        menu.put(item + "Available", available);
        menu.put(item + "KitchenNeed", 1);
    }

    /** Taps a row of a menu or favorites list and opens the ItemDetails screen it asks for. */
    private ItemDetails details(ListView list, int row) {
        // The click goes through the list's own item-click listener. getNextStartedActivity takes
        // the intent that click made main start, and start then launches ItemDetails from it.
        shadowOf(list).performItemClick(row);
        return start(ItemDetails.class, shadowOf(main).getNextStartedActivity());
    }

    /** The menu list (of a subcategory page) whose first item has this name. */
    private ListView list(String first) {
        // Every subcategory page has its own list with the same id, so the first item's name picks
        // the page: Tea for Hot, Juice for Cold, Burger for Mains.
        for (View list : all(main.findViewById(R.id.fragment_container), R.id.ItemsListViewMenu)) {
            List<String> names = names((ListView) list);
            if (!names.isEmpty() && names.get(0).equals(first)) {
                return (ListView) list;
            }
        }
        // Fails the test when no page starts with that name. Empty lists are skipped, never
        // matched.
        throw new AssertionError("no list starting with " + first);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads the adapter's Items rather than row views, so rows that are not laid out still
            // count.
            names.add(((Items) list.getAdapter().getItem(i)).getmItemName());
        }
        return names;
    }

    private static List<String> tabs(View tabLayout) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < ((TabLayout) tabLayout).getTabCount(); i++) {
            // Titles come from each tab's text, in tab order.
            titles.add(((TabLayout) tabLayout).getTabAt(i).getText().toString());
        }
        return titles;
    }

    // ---- List adapters: stock taken from what the database holds; a recycled row follows its own item ----

    @Test
    public void aMenuAddTakesTheStockTheDatabaseHoldsNow() {
        // Negative stock is allowed here, so the add is never refused and only the stock value it
        // writes is checked.
        Map<String, Object> stock = new HashMap<>();
        stock.put("ExtraCharges/ManageStock", "T");
        stock.put("ExtraCharges/EnableNegativeStock", "T");
        stock.put("Items/1/CurrentStock", 5);
        db().child(cafe).updateChildren(stock);
        main = TestSupport.mainScreen();
        db().child(cafe + "/Items/1/CurrentStock").setValue(3); // sold elsewhere, not yet heard of here
        // There is no idle between the write and the click. The add must read 3 from the database
        // and write 3 − 1 = 2; counting down from the 5 the row was built with would give 4.
        list("Tea").getChildAt(1).findViewById(R.id.icon).performClick();
        idle();
        assertEquals(2L, read(cafe + "/Items/1/CurrentStock").getValue());
    }

    @Test
    public void aRecycledMenuRowFollowsOnlyTheItemItShows() {
        main = TestSupport.mainScreen();
        ListView menu = list("Tea");
        // Scrolling hands Tea's row view to Coffee.
        View row = menu.getAdapter().getView(1, menu.getAdapter().getView(0, null, menu), menu);
        TestSupport.cartLine(cafe, uid, "0", "Tea", 2.5);
        // Adding Tea to the cart must not change Coffee's buttons, so whatever Tea's earlier
        // binding set up must no longer reach this view.
        assertEquals(View.VISIBLE, row.findViewById(R.id.icon).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.icon_remove).getVisibility());
    }

    @Test
    public void aClosedMenuRowNoLongerFollowsTheCart() {
        main = TestSupport.mainScreen();
        View row = list("Tea").getChildAt(0);
        // Opening the Orders page moves away from the menu. Adding a cart line afterwards must
        // leave the old row's add icon as it was.
        TestSupport.open(main, R.id.nav_Orders);
        TestSupport.cartLine(cafe, uid, "0", "Tea", 2.5);
        assertEquals(View.VISIBLE, row.findViewById(R.id.icon).getVisibility());
    }

    @Test
    public void aRecycledFavoritesRowOfAnItemWithoutPictureShowsNone() throws Exception {
        // A real 4×4 PNG on disk gives Tea a picture that can load, while Coffee's ImageUrl is an
        // empty string.
        java.io.File file = java.io.File.createTempFile("tea", ".png");
        file.deleteOnExit();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        db().child(cafe + "/Items/0/ImageUrl").setValue(android.net.Uri.fromFile(file).toString());
        db().child(cafe + "/Items/1/ImageUrl").setValue("");
        db().child(cafe + "/Items/0/Favorites/" + uid).setValue("T");
        db().child(cafe + "/Items/1/Favorites/" + uid).setValue("T");
        main = TestSupport.mainScreen();
        ListView favorites = main.findViewById(R.id.ItemsListViewMenuFAV);
        View row = favorites.getAdapter().getView(0, null, favorites);
        android.widget.ImageView picture = row.findViewById(R.id.ItemImage_List);
        // Picasso loads Tea's picture off the main thread and hands it over in a batch.
        for (int i = 0; i < 200 && shadowOf(picture.getDrawable()).getCreatedFromResId() == R.drawable.nopicavailable; i++) {
            // Waits at most 200 rounds of 20 ms sleep plus 50 ms of main-looper time, until the
            // placeholder drawable is replaced.
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // Makes sure Tea's picture really loaded, so the recycle check below starts from a row
        // that shows a picture.
        org.junit.Assert.assertNotEquals(R.drawable.nopicavailable, shadowOf(picture.getDrawable()).getCreatedFromResId());
        // Scrolling hands Tea's row view to Coffee, which has no picture.
        favorites.getAdapter().getView(1, row, favorites);
        // After the rebind the view must show the placeholder, not Tea's loaded picture.
        assertEquals(R.drawable.nopicavailable, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }
}

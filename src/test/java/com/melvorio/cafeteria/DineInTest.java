/*
 * Robolectric tests that drive the dine-in flow against a cafe of their own in the database,
 * reached through TestSupport. setUp seeds two floors, three tables, one category and subcategory,
 * and two items, written as the management screens write them. Each test opens real screens: the
 * drawer's NewOrder entry, the NewMenuOrderStores table screen, its cart and payment fragments,
 * and the invoice. It taps views, calls idle() so database listeners and queued work run, and then
 * asserts both on the views and on paths read back under the cafe. The private helpers at the
 * bottom write orders and open screens in the shape the app's own screens use, so the tests can
 * start from any state.
 */
package com.melvorio.cafeteria;

import static com.melvorio.cafeteria.TestSupport.all;
import static com.melvorio.cafeteria.TestSupport.db;
import static com.melvorio.cafeteria.TestSupport.idle;
import static com.melvorio.cafeteria.TestSupport.rowText;
import static com.melvorio.cafeteria.TestSupport.start;
import static com.melvorio.cafeteria.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.ArrayLists.ArrayListTwoOrderItems;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.NewOrder.CustomerInvoiceOrder;
import com.melvorio.cafeteria.NewOrder.NewMenuOrderStores;
import com.melvorio.cafeteria.NewOrder.OrderCart;
import com.melvorio.cafeteria.NewOrder.OrderPayment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Dine-in: store, floor and table, the table's menu and cart, the kitchen, the table's payment. */
@RunWith(RobolectricTestRunner.class)
public class DineInTest {

    /**
     * Collects the pushes the app sends to device tokens; tests ask it for the messages of one
     * token with the number they expect.
     */
    @Rule
    public final TestSupport.Push push = new TestSupport.Push();
    /**
     * JUnit builds a new instance for each test, so each test gets its own cafe, and every path
     * below is relative to it.
     */
    private final String cafe = TestSupport.newCafe();
    /**
     * Set only by tests that open the drawer; tables() searches inside it, so it must be assigned
     * before that helper is called.
     */
    private NavDrawerMain main;

    @Before
    public void setUp() {
        // The order test later finds CurrentUser "Owner" on a sent order, which is the name this
        // sign-in leaves on the session.
        TestSupport.startAsOwner(cafe, "Waiter");
        // Pins the app language to English so the toast and label texts asserted below compare as
        // English strings.
        LoginActivity.setDefaults("UserLang", "en", TestSupport.context()); // as Splash stores it
        // As ManageLocation's Floors and Tables and the ManageItems screens write them.
        Map<String, Object> values = new HashMap<>();
        // Floors 0 and 1 both belong to store 0, so the store shows two floor tabs, Ground first
        // and Terrace second.
        values.put("Floors/0/Name", "Ground");
        values.put("Floors/0/StoreID", 0);
        values.put("Floors/1/Name", "Terrace");
        values.put("Floors/1/StoreID", 0);
        // Table keys are the TableIDs the screens pass around: G1 is 0 on Ground, and T1 (1) and
        // T2 (2) are on Terrace, matching table("1", "T1") and table("2", "T2") below.
        values.put("Tables/0/Name", "G1");
        values.put("Tables/0/FloorID", 0);
        values.put("Tables/1/Name", "T1");
        values.put("Tables/1/FloorID", 1);
        values.put("Tables/2/Name", "T2");
        values.put("Tables/2/FloorID", 1);
        values.put("Categories/0/Name", "Drinks");
        values.put("Categories/0/Description", "All drinks");
        values.put("SubCategories/0/Name", "Hot");
        values.put("SubCategories/0/CatID", 0);
        values.put("SubCategories/0/Description", "Hot drinks");
        // Tea (2.5, last argument 1) and Water (1, last argument 0); the cart tests expect Tea's
        // lines to go in with Status "0" and Water's with "1".
        TestSupport.item(values, 0, "Tea", "2.5", 1);
        TestSupport.item(values, 1, "Water", "1", 0);
        // One multi-path update writes every seeded value at once, and idle() lets the listeners
        // see it before any screen opens.
        db().child(cafe).updateChildren(values);
        idle();
    }

    @Test
    public void aFloorShowsItsTablesFreeOrOccupiedAndATapOpensTheTable() {
        // Order 1 at T1 is left at status "2" and order 2 at T2 at "4", the status the payment
        // test shows a paid order ending with; T1 should show as occupied and T2 as free.
        order(1, "1", "2", 2.5);
        order(2, "2", "4", 1.0);
        main = TestSupport.mainScreen();
        View stores = TestSupport.open(main, R.id.nav_NewOrder).getView();
        // The first store tab is labelled with the cafe's name.
        assertEquals(cafe, ((TabLayout) stores.findViewById(R.id.tabLayout_parent)).getTabAt(0).getText().toString());
        TabLayout floors = stores.findViewById(R.id.tabLayout_child);
        assertEquals(2, floors.getTabCount());
        assertEquals("Terrace", floors.getTabAt(1).getText().toString());
        floors.getTabAt(1).select();
        idle();

        // Grids of both floors can exist at once, so the grid is picked by its first table's name
        // rather than by position.
        GridView tables = tables("T1");
        assertEquals(2, tables.getAdapter().getCount());
        assertEquals("T2", text(tables.getChildAt(1), R.id.CategoryNamelist));
        // T1, which has an unpaid order, shows TableItemsCount2 and hides TableItemsCount; T2,
        // whose only order is paid, shows TableItemsCount.
        assertEquals(View.VISIBLE, tables.getChildAt(0).findViewById(R.id.TableItemsCount2).getVisibility());
        assertEquals(View.GONE, tables.getChildAt(0).findViewById(R.id.TableItemsCount).getVisibility());
        assertEquals(View.VISIBLE, tables.getChildAt(1).findViewById(R.id.TableItemsCount).getVisibility());

        // Tapping position 1 (T2) must pass its key "2", its name and its floor "1" to the table
        // screen.
        shadowOf(tables).performItemClick(1);
        Intent table = shadowOf(main).getNextStartedActivity();
        assertEquals(NewMenuOrderStores.class.getName(), table.getComponent().getClassName());
        assertEquals("2", table.getStringExtra("TableID"));
        assertEquals("T2", table.getStringExtra("TableName"));
        assertEquals("1", table.getStringExtra("FloorID"));
    }

    @Test
    public void anItemAddedToTheTableCartIsSentToTheKitchen() throws Exception {
        // The cook has kitchen rights and the token "cook-token", so placing an order must push to
        // that token.
        db().child(cafe + "/Users/cook").updateChildren(kitchenUser());
        NewMenuOrderStores table = table("1", "T1");
        OrderCart cart = page(table, OrderCart.class);
        cart.getView().findViewById(R.id.NewOrderPlacement).performClick();
        // An empty cart refuses to place an order and only toasts.
        assertEquals("No Items On The Cart!", ShadowToast.getTextOfLatestToast());

        // all() returns every menu list built inside the pager; index 0 is the first subcategory
        // page, which holds Tea and Water.
        ListView menu = (ListView) all(table.findViewById(R.id.viewpager_table), R.id.ItemsListViewMenu).get(0);
        assertEquals("Tea", rowText(menu, 0, R.id.miwok_text_view));
        menu.getChildAt(0).findViewById(R.id.icon).performClick();
        idle();
        assertEquals("Item Added!", ShadowToast.getTextOfLatestToast());
        // Cart lines are keyed by table ID and then item ID, so Tea at T1 lands at Cart/1/0.
        DataSnapshot line = read("Cart/1/0");
        assertEquals(2.5, ((Number) line.child("ItemTotal").getValue()).doubleValue(), 0);
        assertEquals("0", line.child("Status").getValue());
        menu.getChildAt(1).findViewById(R.id.icon).performClick();
        idle();
        // Water's line goes in with Status "1" while Tea's went in with "0", following the items'
        // last seeded argument.
        assertEquals("1", read("Cart/1/1/Status").getValue());
        // The cart total sums the lines' ItemTotal: 2.5 + 1 = 3.5, shown with the currency suffix.
        assertEquals("3.5 USD", text(cart.getView(), R.id.Total_of_Cart));

        cart.getView().findViewById(R.id.NewOrderPlacement).performClick();
        idle();
        DataSnapshot order = read("Orders/1");
        assertEquals("1", order.child("TableID").getValue());
        assertEquals("Owner", order.child("CurrentUser").getValue());
        assertEquals("T1", order.child("DeliveryLocation").getValue());
        assertEquals("0", order.child("Status").getValue());
        assertEquals("Water", order.child("Items/1/Name").getValue());
        assertEquals(3.5, ((Number) order.child("OrderTotal").getValue()).doubleValue(), 0);
        // OrderSequence is kept as a string holding the next number: order 1 was used, so it now
        // reads "2". PaymentSequence, by contrast, is read back as a Long.
        assertEquals("2", read("DocNumbers/OrderSequence").getValue());
        // Placing the order deletes the table's whole cart node, and the cart page falls back to
        // its empty view.
        assertFalse(read("Cart/1").exists());
        assertEquals(View.VISIBLE, cart.getView().findViewById(R.id.NoItems).getVisibility());
        assertEquals(table.getString(R.string.KitchenNewOrder), push.messages("cook-token", 1).get(0).body);
    }

    @Test
    public void theTablePaysItsOrdersWithTaxAndServiceCharge() {
        // Tax 10% and service charge 5% are applied to the net sum of the due orders.
        Map<String, Object> charges = new HashMap<>();
        charges.put("Tax", 10);
        charges.put("ServiceCharge", 5);
        db().child(cafe + "/ExtraCharges").updateChildren(charges);
        // Order 3 is already paid (status "4"), orders 4 and 5 are due at T1, and order 6 belongs
        // to T2, so only 4 and 5 may be billed.
        order(3, "1", "4", 2.5);
        order(4, "1", "1", 2.5);
        order(5, "1", "3", 2.5);
        order(6, "2", "2", 2.5);
        NewMenuOrderStores table = table("1", "T1");
        View payment = page(table, OrderPayment.class).getView();
        ListView rows = payment.findViewById(R.id.OrderCashierperuserdetails_listView);
        // The kitchen finishes the first round of Tea: each Tea still counts once.
        db().child(cafe + "/Orders/4/Status").setValue("2");
        idle();
        // The two due Tea lines collapse into one row with quantity 2. Changing order 4's status
        // while the page listens must not add Tea a second time.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("2", rowText(rows, 0, R.id.quantity_Ordered));
        assertEquals("10%", text(payment, R.id.OrderCashierperuserdetails_TaxPercent));
        // Net is 2.5 + 2.5 = 5.0, tax is 10% of 5.0 = 0.5, service is 5% = 0.25, so gross = 5.0 +
        // 0.5 + 0.25 = 5.75.
        assertEquals("0.5 USD", text(payment, R.id.OrderCashierperuserdetails_Tax));
        assertEquals("5.75 USD", text(payment, R.id.Cashierperuserdetails_Total));

        payment.findViewById(R.id.NewOrderPlacement).performClick();
        idle();
        assertEquals("Payment Done!", ShadowToast.getTextOfLatestToast());
        // A payment sets the paid orders to status "4" and stamps them with the invoice number
        // "1"; order 6 at the other table keeps its "2".
        assertEquals("4", read("Orders/4/Status").getValue());
        assertEquals("1", read("Orders/5/InvoiceNo").getValue());
        assertEquals("2", read("Orders/6/Status").getValue());
        // OrderNumbers lists the paid orders, each followed by ", ".
        assertEquals("4, 5, ", read("Payments/1/OrderNumbers").getValue());
        DataSnapshot paid = read("Payments/1");
        assertEquals(5.0, ((Number) paid.child("Net").getValue()).doubleValue(), 0);
        assertEquals(5.75, ((Number) paid.child("Gross").getValue()).doubleValue(), 1e-9);
        // PaymentSequence, read back as a Long, now holds the next payment number: 2.
        assertEquals(2L, read("DocNumbers/PaymentSequence").getValue());
        // After paying, the table screen starts the invoice and passes the gross already formatted
        // with its currency.
        Intent invoice = shadowOf(table).getNextStartedActivity();
        assertEquals(CustomerInvoiceOrder.class.getName(), invoice.getComponent().getClassName());
        assertEquals("5.75 USD", invoice.getStringExtra("Gross"));

        // A second tap finds nothing due and shows a message instead of writing another payment.
        payment.findViewById(R.id.NewOrderPlacement).performClick();
        idle();
        assertTrue(TestSupport.withText(payment.getRootView(), "No Due Payment!") != null);

        // The next guests at the table, paid on the same screen on a German device, pay only their Water.
        order(7, "1", "2", "1", "Water", 10.0);
        // The Water order is the only one due now: 10.0 net, plus 1.0 tax and 0.5 service, gives
        // 11.5.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("11.5 USD", text(payment, R.id.Cashierperuserdetails_Total));
        Locale device = Locale.getDefault();
        // The device locale is swapped only around the tap and restored in finally, so no later
        // test runs under German defaults.
        Locale.setDefault(Locale.GERMANY);
        try {
            payment.findViewById(R.id.NewOrderPlacement).performClick();
            idle();
        } finally {
            Locale.setDefault(device);
        }
        // Under the German locale, the payment still records its numbers, a net of 10.0 and
        // TestSupport.today() as its date.
        assertEquals("7, ", read("Payments/2/OrderNumbers").getValue());
        assertEquals(10.0, ((Number) read("Payments/2/Net").getValue()).doubleValue(), 0);
        assertEquals(TestSupport.today(), read("Payments/2/Date").getValue());
        // The second payment leaves the invoice number of orders paid earlier unchanged.
        assertEquals("1", read("Orders/4/InvoiceNo").getValue());
    }

    @Test
    public void aPaymentOrAnOrderTheServiceRefusesIsNotShownAsDone() {
        order(3, "1", "2", 2.5);
        NewMenuOrderStores table = table("1", "T1");
        ListView rows = page(table, OrderPayment.class).getView().findViewById(R.id.OrderCashierperuserdetails_listView);
        // With Payments denied, the tap must toast the refusal, start no invoice and leave the
        // order at "2".
        FirebaseDatabase.denyWrites(cafe + "/Payments");
        page(table, OrderPayment.class).getView().findViewById(R.id.NewOrderPlacement).performClick();
        idle();
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(table).getNextStartedActivity());
        assertEquals("2", read("Orders/3/Status").getValue());
        // Still due, so the next round of Tea joins its row.
        order(4, "1", "1", 2.5);
        assertEquals("2", rowText(rows, 0, R.id.quantity_Ordered));

        // The Payments denial is still in place here; only the Orders denial matters to the cart,
        // whose line and non-empty view must survive the refused send.
        FirebaseDatabase.denyWrites(cafe + "/Orders");
        TestSupport.cartLine(cafe, "1", "1", "Water", 1.0);
        View cart = page(table, OrderCart.class).getView();
        cart.findViewById(R.id.NewOrderPlacement).performClick();
        idle();
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(read("Cart/1/1").exists());
        assertEquals(View.GONE, cart.findViewById(R.id.NoItems).getVisibility());
    }

    @Test
    public void twoTablesSendingAndPayingAtOnceGetNumbersOfTheirOwn() {
        NewMenuOrderStores first = table("1", "T1");
        NewMenuOrderStores second = table("2", "T2");
        TestSupport.cartLine(cafe, "1", "0", "Tea", 2.5);
        TestSupport.cartLine(cafe, "2", "1", "Water", 1.0);
        // Both tables send before any idle(), so the two sends run interleaved; each must still
        // get its own order number, and the sequence ends at "3".
        page(first, OrderCart.class).getView().findViewById(R.id.NewOrderPlacement).performClick();
        page(second, OrderCart.class).getView().findViewById(R.id.NewOrderPlacement).performClick();
        idle();
        assertEquals("Tea", read("Orders/1/Items/0/Name").getValue());
        assertEquals("2", read("Orders/2/TableID").getValue());
        assertEquals("Water", read("Orders/2/Items/1/Name").getValue());
        assertEquals("3", read("DocNumbers/OrderSequence").getValue());

        // Both payments are also tapped before idle(): they must get payments 1 and 2, with order
        // 2 invoiced as "2" and the sequence at 3.
        page(first, OrderPayment.class).getView().findViewById(R.id.NewOrderPlacement).performClick();
        page(second, OrderPayment.class).getView().findViewById(R.id.NewOrderPlacement).performClick();
        idle();
        assertEquals("1, ", read("Payments/1/OrderNumbers").getValue());
        assertEquals("2, ", read("Payments/2/OrderNumbers").getValue());
        assertEquals("2", read("Orders/2/InvoiceNo").getValue());
        assertEquals(3L, read("DocNumbers/PaymentSequence").getValue());
    }

    @Test
    public void anItemOrALineWithoutItsKitchenFlagGoesToTheKitchen() throws Exception {
        db().child(cafe + "/Users/cook").updateChildren(kitchenUser());
        // With the RemoveKitchen setting absent and Cake's KitchenNeed removed, the line must
        // still be treated as needing the kitchen.
        db().child(cafe + "/ExtraCharges/RemoveKitchen").removeValue(); // a cafe saved before this setting
        Map<String, Object> cake = new HashMap<>();
        TestSupport.item(cake, 2, "Cake", "3", 1);
        cake.remove("Items/2/KitchenNeed");
        db().child(cafe).updateChildren(cake);
        NewMenuOrderStores table = table("1", "T1");
        ListView menu = (ListView) all(table.findViewById(R.id.viewpager_table), R.id.ItemsListViewMenu).get(0);
        // getView builds row 2 directly because the list may not have laid out a third child.
        menu.getAdapter().getView(2, null, menu).findViewById(R.id.icon).performClick();
        idle();
        // The missing flag is written into the cart line as "1", with the pending Status "0".
        assertEquals("1", read("Cart/1/2/KitchenNeed").getValue());
        assertEquals("0", read("Cart/1/2/Status").getValue());

        TestSupport.cartLine(cafe, "1", "1", "Water", 1.0);
        // Removes the flag from a line already in the cart; raising its quantity and sending it
        // must still reach the cook.
        db().child(cafe + "/Cart/1/1/KitchenNeed").removeValue();
        idle();
        View cart = page(table, OrderCart.class).getView();
        ListView lines = cart.findViewById(R.id.Cart_listView);
        lines.getAdapter().getView(1, null, lines).findViewById(R.id.buttonadd).performClick();
        idle();
        assertEquals("2", read("Cart/1/1/Quantity").getValue());
        cart.findViewById(R.id.NewOrderPlacement).performClick();
        idle();
        assertEquals(table.getString(R.string.KitchenNewOrder), push.messages("cook-token", 1).get(0).body);
    }

    @Test
    public void pagesRebuiltAfterPagingAwayShowTheirOwnTablesAndFillTheirOwnCart() {
        Map<String, Object> values = new HashMap<>();
        // Ten more floors and subcategories give twelve tabs each, enough for pageAway(), which
        // selects tabs 10 and 11.
        for (int i = 2; i < 12; i++) {
            values.put("Floors/" + i + "/Name", "F" + i);
            values.put("Floors/" + i + "/StoreID", 0);
            values.put("SubCategories/" + i + "/Name", "S" + i);
            values.put("SubCategories/" + i + "/CatID", 0);
        }
        values.put("SubCategories/1/Name", "S1");
        values.put("SubCategories/1/CatID", 0);
        db().child(cafe).updateChildren(values);
        main = TestSupport.mainScreen();
        TabLayout floors = TestSupport.open(main, R.id.nav_NewOrder).getView().findViewById(R.id.tabLayout_child);
        pageAway(floors);
        floors.getTabAt(0).select();
        idle();
        values.clear();
        values.put("Name", "G2");
        values.put("FloorID", 0);
        // G2 is added to Ground after its page was rebuilt; the rebuilt grid must list both G1 and
        // G2.
        db().child(cafe + "/Tables/3").updateChildren(values);
        idle();
        assertEquals(2, tables("G1").getAdapter().getCount());

        // The waiter pages away in T1's menu, opens T2, then adds Tea on T1's first page.
        NewMenuOrderStores first = table("1", "T1");
        // T1's menu pages away, T2 opens, and then T1's first page returns; a tap there must fill
        // Cart/1 and leave T2's cart empty.
        TabLayout subcategories = first.findViewById(R.id.tabLayout_child);
        pageAway(subcategories);
        table("2", "T2");
        subcategories.getTabAt(0).select();
        idle();
        addFirstItemOfEachPage(first);
        assertTrue(read("Cart/1/0").exists());
        assertFalse(read("Cart/2").exists());
    }

    @Test
    public void aSubcategoryPageFirstBuiltAfterAnotherTableOpenedFillsItsOwnTablesCart() {
        Map<String, Object> values = new HashMap<>();
        // Subcategories 1 to 11 make twelve tabs, and Juice is placed on the last one, whose page
        // is first built after T2 has opened.
        for (int i = 1; i < 12; i++) {
            values.put("SubCategories/" + i + "/Name", "S" + i);
            values.put("SubCategories/" + i + "/CatID", 0);
        }
        TestSupport.item(values, 2, "Juice", "3", 1);
        values.put("Items/2/SubCatID", "11");
        db().child(cafe).updateChildren(values);
        idle();
        NewMenuOrderStores first = table("1", "T1");
        table("2", "T2");
        ((TabLayout) first.findViewById(R.id.tabLayout_child)).getTabAt(11).select();
        idle();
        addFirstItemOfEachPage(first);
        // Juice lands under T1 (Cart/1/2) even though the page was built while T2 was the latest
        // table opened.
        assertTrue(read("Cart/1/2").exists());
        assertFalse(read("Cart/2").exists());
    }

    @Test
    public void aPaymentPageRebuiltAfterPagingAwayCountsANewOrderOnce() {
        Map<String, Object> categories = new HashMap<>();
        // Eleven more categories make twelve menu pages, with the cart and payment pages after
        // them; the payment page is at index 13.
        for (int i = 1; i < 12; i++) {
            categories.put("Categories/" + i + "/Name", "C" + i);
        }
        db().child(cafe).updateChildren(categories);
        NewMenuOrderStores table = table("1", "T1");
        TabLayout tabs = table.findViewById(R.id.tabLayout_table);
        pageAway(tabs); // the payment page, the fourteenth, is made
        tabs.getTabAt(2).select();
        idle();
        tabs.getTabAt(13).select();
        idle();
        // A single order after the payment page was rebuilt must show quantity 1, not one count
        // per listener the rebuilt page attached.
        order(3, "1", "1", 2.5);
        ListView rows = page(table, OrderPayment.class).getView().findViewById(R.id.OrderCashierperuserdetails_listView);
        assertEquals("1", rowText(rows, 0, R.id.quantity_Ordered));
    }

    @Test
    public void aRefusedOrderHeaderIsShownAsItsItemsAre() {
        TestSupport.cartLine(cafe, "1", "0", "Tea", 2.5);
        OrderCart cart = page(table("1", "T1"), OrderCart.class);
        // Only the header path of order 1 is refused, and its items sit under that same path.
        FirebaseDatabase.denyWrites(cafe + "/Orders/1");
        int shown = ShadowToast.shownToastCount();
        // The header's refusal is told as well as the items'.
        cart.getView().findViewById(R.id.NewOrderPlacement).performClick();
        idle();
        // One cart line gives two toasts: one for the header's refusal and one for the line's
        // item.
        assertEquals(shown + 2, ShadowToast.shownToastCount());
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCartLineShowsItsOwnStockOnceAnotherLineIsGone() {
        Map<String, Object> stock = new HashMap<>();
        stock.put("Items/0/CurrentStock", 5);
        stock.put("Items/1/CurrentStock", 9);
        db().child(cafe).updateChildren(stock);
        TestSupport.cartLine(cafe, "1", "0", "Tea", 2.5);
        TestSupport.cartLine(cafe, "1", "1", "Water", 1.0);
        ListView lines = page(table("1", "T1"), OrderCart.class).getView().findViewById(R.id.Cart_listView);
        // Once Tea's line is gone, Water is row 0. A later change to Tea's stock must not show on
        // Water's row, which keeps its own 9.
        db().child(cafe + "/Cart/1/0").removeValue();
        idle();
        db().child(cafe + "/Items/0/CurrentStock").setValue(3); // Tea sold at another table
        idle();
        assertEquals("9", rowText(lines, 0, R.id.ItemCurrentStock));
    }

    /** Tab by tab to the twelfth page, so the first one, more than ten pages away, gives up its view. */
    /** Taps "+" on the first item of every menu page the table has built. */
    private static void addFirstItemOfEachPage(NewMenuOrderStores table) {
        // Menu lists share one view id, so all() yields every page the pager has built; empty
        // pages are skipped because they have no row 0.
        for (View menu : all(table.findViewById(R.id.viewpager_table), R.id.ItemsListViewMenu)) {
            if (((ListView) menu).getAdapter().getCount() > 0) {
                ((ListView) menu).getAdapter().getView(0, null, (ListView) menu).findViewById(R.id.icon).performClick();
            }
        }
        idle();
    }

    private static void pageAway(TabLayout tabs) {
        // getTabAt returns null past the last tab, so every caller first seeds at least twelve
        // tabs.
        tabs.getTabAt(10).select();
        idle();
        tabs.getTabAt(11).select();
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theInvoiceShowsTheAmountsAndWritesItsPdfForTheMail() {
        // A number taken from nanoTime names the files, so no file left on external storage by an
        // earlier run can satisfy the length check.
        String number = String.valueOf(System.nanoTime());
        CustomerInvoiceOrder invoice = invoice(number);
        View root = invoice.findViewById(R.id.relative);
        assertEquals("5.75 USD", text(root, R.id.grossamount));
        // The service amount is shown as passed, without a currency, while the gross carries "USD"
        // from its extra.
        assertEquals("0.25", text(root, R.id.serviceamount));
        assertEquals("Tea", rowText((ListView) root.findViewById(R.id.ListOrders), 0, R.id.ItemName_ordered));

        invoice.findViewById(R.id.SendtoEmail).performClick();
        idle();
        File pdf = new File(Environment.getExternalStorageDirectory(), number + ".pdf");
        assertTrue(pdf.length() > 0);
        // The started activity is a chooser whose EXTRA_INTENT is the mail; its stream must be the
        // FileProvider URI under "invoices", with read permission granted and the same URI
        // repeated in its ClipData.
        Intent mail = shadowOf(invoice).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.melvorio.cafeteria.fileprovider/invoices/" + number + ".pdf"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(mail.getParcelableExtra(Intent.EXTRA_STREAM), mail.getClipData().getItemAt(0).getUri());
        assertTrue(invoice.isFinishing());
    }

    @Test
    public void anInvoiceExportedAgainIsPrinted() {
        String number = String.valueOf(System.nanoTime());
        // The first export leaves a .jpg named by the invoice number. A new invoice screen with
        // the same number then toasts "Printed!".
        invoice(number).findViewById(R.id.SendtoEmail).performClick();
        idle();
        assertTrue(new File(Environment.getExternalStorageDirectory(), number + ".jpg").exists());
        invoice(number).findViewById(R.id.SendtoEmail).performClick();
        idle();
        assertEquals("Printed!", ShadowToast.getTextOfLatestToast());
    }

    /** The invoice as OrderPayment opens it, with the storage rights already granted. */
    private CustomerInvoiceOrder invoice(String number) {
        // Granting storage permissions on the application before start means the screen writes
        // without asking.
        shadowOf((android.app.Application) TestSupport.context()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(TestSupport.context(), CustomerInvoiceOrder.class);
        intent.putExtra("CafeName", cafe);
        intent.putExtra("InvoiceNumber", number);
        // One Tea row; the amounts below repeat the first payment of the tax test: 5.0 net, 0.5
        // tax, 0.25 service, 5.75 gross.
        intent.putParcelableArrayListExtra("OrderNumbers", new ArrayList<>(Arrays.asList(
                new ArrayListTwoOrderItems("2", "Tea", "5.0"))));
        intent.putExtra("Net", "5.0");
        intent.putExtra("Tax", "0.5");
        intent.putExtra("ServiceCharge", "0.25");
        intent.putExtra("Gross", "5.75 USD");
        intent.putExtra("CashierName", "Owner");
        intent.putExtra("InvoiceFor", "T1");
        intent.putExtra("InvoiceDate", "01-Jan-2025");
        intent.putExtra("mUserLocation", "T1");
        return start(CustomerInvoiceOrder.class, intent);
    }

    /** A table's order as OrderCart sends it, one line of item 0 (Tea). */
    private void order(int n, String tableId, String status, double price) {
        // Always item key "0" (Tea), so orders made this way merge into Tea's row on the payment
        // page.
        order(n, tableId, status, "0", "Tea", price);
    }

    private void order(int n, String tableId, String status, String item, String name, double price) {
        Map<String, Object> values = new HashMap<>();
        // One line of quantity 1, so ItemTotal and OrderTotal both equal the price; the line's
        // Status is "1".
        values.put("Items/" + item + "/Name", name);
        values.put("Items/" + item + "/Price", price);
        values.put("Items/" + item + "/Quantity", 1);
        values.put("Items/" + item + "/ItemTotal", price);
        values.put("Items/" + item + "/ImageUrl", "0");
        values.put("Items/" + item + "/KitchenNeed", "1");
        values.put("Items/" + item + "/Status", "1");
        values.put("OrderTotal", price);
        values.put("CurrentUser", "Wes");
        values.put("UserID", "waiter");
        // TableID is what the floor and payment screens group orders by. DeliveryLocation is "T"
        // plus the ID, which matches the seeded names only for tables 1 and 2.
        values.put("TableID", tableId);
        values.put("DeliveryLocation", "T" + tableId);
        values.put("Date", "01-Jan-2025");
        values.put("Status", status);
        values.put("OrderComments", "No Comments");
        // The order is written under its own number n, and idle() lets open screens hear it before
        // the next assertion.
        db().child(cafe + "/Orders/" + n).updateChildren(values);
        idle();
    }

    private static Map<String, Object> kitchenUser() {
        Map<String, Object> cook = new HashMap<>();
        cook.put("Name", "Cook");
        // Kitchen rights plus this token are what the pushes in the cart tests are looked up by.
        cook.put("Rights/Kitchen", "T");
        cook.put("NewToken", "cook-token");
        return cook;
    }

    /** The table screen as a tap in OrderTables opens it. */
    private static NewMenuOrderStores table(String id, String name) {
        Intent intent = new Intent(TestSupport.context(), NewMenuOrderStores.class);
        // FloorID is always "1", Terrace, whatever table is given; ParentClassSource names
        // OrderStores as the screen's caller.
        intent.putExtra("ParentClassSource", "com.melvorio.cafeteria.NewOrder.OrderStores");
        intent.putExtra("TableID", id);
        intent.putExtra("FloorID", "1");
        intent.putExtra("TableName", name);
        return start(NewMenuOrderStores.class, intent);
    }

    private static <T extends Fragment> T page(NewMenuOrderStores table, Class<T> type) {
        // Returns the first fragment of the type that the activity's own fragment manager holds,
        // and fails if the page was never built.
        for (Fragment fragment : table.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The grid of tables whose first table has this name. */
    private GridView tables(String first) {
        // Table grids share their id with menu lists. Grids with no laid-out children are skipped,
        // since getChildAt(0) would be null.
        for (View grid : all(main.findViewById(R.id.fragment_container), R.id.ItemsListViewMenu)) {
            if (((GridView) grid).getChildCount() > 0 && first.equals(text(((GridView) grid).getChildAt(0), R.id.CategoryNamelist))) {
                return (GridView) grid;
            }
        }
        throw new AssertionError("no tables starting with " + first);
    }

    private DataSnapshot read(String path) {
        // Paths are relative to this test's cafe.
        return TestSupport.read(cafe + "/" + path);
    }

    // ---- List adapters: stock taken from what the database holds; recycled rows show their own item ----

    @Test
    public void theTableMenuTakesTheStockTheDatabaseHoldsAndARecycledRowFollowsItsOwnItem() {
        Map<String, Object> stock = new HashMap<>();
        // Stock is managed and may go negative, and Tea starts at 5.
        stock.put("ExtraCharges/ManageStock", "T");
        stock.put("ExtraCharges/EnableNegativeStock", "T");
        stock.put("Items/0/CurrentStock", 5);
        db().child(cafe).updateChildren(stock);
        NewMenuOrderStores table = table("1", "T1");
        ListView menu = (ListView) all(table.findViewById(R.id.viewpager_table), R.id.ItemsListViewMenu).get(0);
        // Scrolling hands Tea's row view to Water.
        View row = menu.getAdapter().getView(1, menu.getAdapter().getView(0, null, menu), menu);
        db().child(cafe + "/Items/0/CurrentStock").setValue(3); // sold at another table, not yet heard of here
        menu.getChildAt(0).findViewById(R.id.icon).performClick();
        idle();
        // The tap must take Tea's stock from the database (3) rather than the 5 the screen last
        // saw, leaving 3 − 1 = 2.
        assertEquals(2L, read("Items/0/CurrentStock").getValue());
        // The recycled row now follows Water, so Tea's change must not hide its icon.
        assertEquals(View.VISIBLE, row.findViewById(R.id.icon).getVisibility());
    }

    @Test
    public void aRecycledTableRowShowsItsOwnTable() {
        order(1, "1", "2", 2.5);
        main = TestSupport.mainScreen();
        TabLayout floors = TestSupport.open(main, R.id.nav_NewOrder).getView().findViewById(R.id.tabLayout_child);
        floors.getTabAt(1).select();
        idle();
        GridView tables = tables("T1");
        // Row 0 (T1) is built while T1 has its status "2" order, so it shows as occupied.
        View row = tables.getAdapter().getView(0, null, tables);
        idle();
        // Scrolling hands T1's row view (occupied) to T2 (free); then T1 orders again.
        tables.getAdapter().getView(1, row, tables);
        order(8, "1", "1", 2.5);
        // After the row is handed to T2, T1's new order must not touch it: it keeps T2's free
        // look, with TableItemsCount shown and TableItemsCount2 hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.TableItemsCount).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.TableItemsCount2).getVisibility());
    }

    @Test
    public void aRecycledPaymentRowShowsItsOwnItemsStatus() {
        order(3, "1", "1", 2.5);
        order(4, "1", "1", "1", "Water", 1.0);
        // Water's line inside order 4 is set to item status "0", unlike Tea's "1".
        db().child(cafe + "/Orders/4/Items/1/Status").setValue("0");
        View payment = page(table("1", "T1"), OrderPayment.class).getView();
        ListView rows = payment.findViewById(R.id.OrderCashierperuserdetails_listView);
        assertEquals("Water", rowText(rows, 1, R.id.ItemName_ordered));
        // Tea's row view is handed to Water; the row must show the status view that matches
        // Water's status and not keep Tea's.
        View row = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ItemStatus).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ItemStatus2).getVisibility());
    }
}

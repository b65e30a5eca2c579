/*
 * Robolectric tests of the cart shown on the main screen, run against the test database and push
 * recorder from TestSupport. Each test gets a fresh cafe: setUp starts as its owner, gives the
 * owner a push token, and signs up the customer Ann, whose cart lines are then written straight to
 * Cart/<uid>. The tests tap the row buttons and the place-order button, let queued work run
 * through idle(), and read back what the database holds: quantities, order fields, sequence
 * numbers and stock.
 */
package com.melvorio.cafeteria;

import static com.melvorio.cafeteria.TestSupport.cartLine;
import static com.melvorio.cafeteria.TestSupport.db;
import static com.melvorio.cafeteria.TestSupport.idle;
import static com.melvorio.cafeteria.TestSupport.read;
import static com.melvorio.cafeteria.TestSupport.rowText;
import static com.melvorio.cafeteria.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.Order.Orders;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart tab of the menu: +, −, delete, and placing the cart as an order. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @Rule
    public final TestSupport.Push push = new TestSupport.Push();
    private final String cafe = TestSupport.newCafe();
    private String uid;
    private NavDrawerMain main;

    @Before
    public void setUp() {
        String owner = TestSupport.startAsOwner(cafe, "Owner");
        // The new-order push goes to the owner's token, so push.messages can find it under this
        // name.
        db().child(cafe + "/Users/" + owner + "/NewToken").setValue(cafe + "kitchen");
        uid = TestSupport.signUpCustomer(cafe, "Ann");
    }

    @Test
    public void plusMinusAndDeleteChangeTheLine() {
        cartLine(cafe, uid, "5", "Tea", 2.5);
        main = TestSupport.mainScreen();
        ListView cart = main.findViewById(R.id.Cart_listView);
        // Plus on a line of quantity 1 priced 2.5 gives quantity 2 and ItemTotal 2.5 × 2 = 5,
        // which is stored as a whole number, and the cart total shows 5.0 USD.
        cart.getChildAt(0).findViewById(R.id.buttonadd).performClick();
        idle();
        assertEquals("2", read(cafe + "/Cart/" + uid + "/5/Quantity").getValue());
        assertEquals(5L, read(cafe + "/Cart/" + uid + "/5/ItemTotal").getValue());
        assertEquals("5.0 USD", text(main, R.id.Total_of_Cart));

        cart.getChildAt(0).findViewById(R.id.buttonremove).performClick();
        idle();
        assertEquals("1", read(cafe + "/Cart/" + uid + "/5/Quantity").getValue());
        // At quantity 1 the minus button no longer lowers the quantity: a toast with the
        // MassageRemove string shows and the line stays at 1.
        cart.getChildAt(0).findViewById(R.id.buttonremove).performClick();
        idle();
        assertEquals(main.getString(R.string.MassageRemove), ShadowToast.getTextOfLatestToast());
        assertEquals("1", read(cafe + "/Cart/" + uid + "/5/Quantity").getValue());

        // The image1 view deletes the line once the dialog's positive button confirms it. With the
        // only line gone, the whole cart node is removed and the empty notice shows.
        cart.getChildAt(0).findViewById(R.id.image1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Item Removed!", ShadowToast.getTextOfLatestToast());
        assertFalse(read(cafe + "/Cart/" + uid).exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.NoItems).getVisibility());
    }

    @Test
    public void placingTheCartMakesAnOrderAndEmptiesTheCart() throws Exception {
        cartLine(cafe, uid, "5", "Tea", 2.5);
        cartLine(cafe, uid, "6", "Soup", 4);
        main = TestSupport.mainScreen();
        ((EditText) main.findViewById(R.id.OrderComments)).setText("No onions");
        main.findViewById(R.id.NewOrderPlacement).performClick();
        idle();

        // The first order takes number 1 and moves the sequence to the string 2. Its total is 2.5
        // + 4 = 6.5, its status is 0, and the comment typed in the box is kept.
        DataSnapshot order = read(cafe + "/Orders/1");
        assertEquals("Tea", order.child("Items/5/Name").getValue());
        assertEquals(4L, order.child("Items/6/ItemTotal").getValue());
        assertEquals(6.5, order.child("OrderTotal").getValue());
        assertEquals("Ann", order.child("CurrentUser").getValue());
        assertEquals(uid, order.child("UserID").getValue());
        assertEquals("0", order.child("Status").getValue());
        assertEquals(TestSupport.today(), order.child("Date").getValue());
        assertEquals("No onions", order.child("OrderComments").getValue());
        assertEquals("2", read(cafe + "/DocNumbers/OrderSequence").getValue());
        assertFalse(read(cafe + "/Cart/" + uid).exists());
        assertEquals("New order received", push.messages(cafe + "kitchen", 1).get(0).body);

        // btnAdd1 on the dialog shown after placing the order leads to the Orders page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAdd1).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Orders);
    }

    @Test
    public void withoutKitchenTheOrderIsReadyAtOnce() {
        // With RemoveKitchen set to T the order skips the kitchen: it gets status 2, and its ready
        // date equals its order date.
        db().child(cafe + "/ExtraCharges/RemoveKitchen").setValue("T");
        cartLine(cafe, uid, "5", "Tea", 2.5);
        main = TestSupport.mainScreen();
        main.findViewById(R.id.NewOrderPlacement).performClick();
        idle();
        DataSnapshot order = read(cafe + "/Orders/1");
        assertEquals("2", order.child("Status").getValue());
        assertEquals(order.child("Date").getValue(), order.child("ReadyDate").getValue());
    }

    @Test
    public void anEmptyCartPlacesNoOrder() {
        main = TestSupport.mainScreen();
        main.findViewById(R.id.NewOrderPlacement).performClick();
        idle();
        assertEquals("No Items On The Cart!", ShadowToast.getTextOfLatestToast());
        assertFalse(read(cafe + "/Orders").exists());
    }

    @Test
    public void aRefusedOrderKeepsTheCartAndSaysWhy() {
        cartLine(cafe, uid, "5", "Tea", 2.5);
        main = TestSupport.mainScreen();
        // denyWrites refuses writes under Orders, so placing fails with the database's message,
        // the latest dialog is closed and the cart line is kept.
        FirebaseDatabase.denyWrites(cafe + "/Orders");
        main.findViewById(R.id.NewOrderPlacement).performClick();
        idle();
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Tea", read(cafe + "/Cart/" + uid + "/5/Name").getValue());
    }

    @Test
    public void anOrderPlacedJustAfterAnotherTakesTheNextNumber() {
        cartLine(cafe, uid, "5", "Tea", 2.5);
        main = TestSupport.mainScreen();
        // Another customer's order takes number 1; Ann orders before her screen hears of it.
        db().child(cafe + "/Orders/1/CurrentUser").setValue("Bob");
        // The order number comes from the sequence stored when the order is written, not from what
        // the screen last heard. With 2 stored, Ann's order becomes 2, the sequence becomes 3, and
        // Bob's order 1 is left alone.
        db().child(cafe + "/DocNumbers/OrderSequence").setValue("2");
        main.findViewById(R.id.NewOrderPlacement).performClick();
        idle();
        assertEquals("Bob", read(cafe + "/Orders/1/CurrentUser").getValue());
        assertEquals("Ann", read(cafe + "/Orders/2/CurrentUser").getValue());
        assertEquals("Tea", read(cafe + "/Orders/2/Items/5/Name").getValue());
        assertEquals("3", read(cafe + "/DocNumbers/OrderSequence").getValue());
    }

    @Test
    public void chargesWithoutTheKitchenFlagSendTheOrderToTheKitchen() throws Exception {
        // With the flag absent, and not merely set to something other than T, the order still gets
        // status 0 and the kitchen push.
        db().child(cafe + "/ExtraCharges/RemoveKitchen").removeValue();
        cartLine(cafe, uid, "5", "Tea", 2.5);
        main = TestSupport.mainScreen();
        main.findViewById(R.id.NewOrderPlacement).performClick();
        idle();
        assertEquals("0", read(cafe + "/Orders/1/Status").getValue());
        assertEquals("New order received", push.messages(cafe + "kitchen", 1).get(0).body);
    }

    @Test
    public void aLineWithoutKitchenFlagCanBeChanged() {
        cartLine(cafe, uid, "5", "Tea", 2.5);
        // A line that lacks KitchenNeed must still accept a plus tap.
        db().child(cafe + "/Cart/" + uid + "/5/KitchenNeed").removeValue();
        main = TestSupport.mainScreen();
        ((ListView) main.findViewById(R.id.Cart_listView)).getChildAt(0).findViewById(R.id.buttonadd).performClick();
        idle();
        assertEquals("2", read(cafe + "/Cart/" + uid + "/5/Quantity").getValue());
        assertEquals("5.0 USD", text(main, R.id.Total_of_Cart));
    }

    @Test
    public void turningTheScreenWhileTheOrderIsWrittenStillPlacesIt() {
        cartLine(cafe, uid, "5", "Tea", 2.5);
        main = TestSupport.mainScreen();
        main.findViewById(R.id.NewOrderPlacement).performClick();
        // The activity is recreated before queued work runs, so the write started by the click has
        // to finish after the old screen is gone.
        main.recreate();
        idle();
        assertEquals("Tea", read(cafe + "/Orders/1/Items/5/Name").getValue());
        assertFalse(read(cafe + "/Cart/" + uid).exists());
    }

    @Test
    public void afterALineIsDeletedTheOthersShowTheirOwnStock() {
        db().child(cafe + "/ExtraCharges/ManageStock").setValue("T");
        db().child(cafe + "/Items/5/CurrentStock").setValue(3);
        db().child(cafe + "/Items/6/CurrentStock").setValue(4);
        cartLine(cafe, uid, "5", "Tea", 2.5);
        cartLine(cafe, uid, "6", "Soup", 4);
        main = TestSupport.mainScreen();
        ListView cart = main.findViewById(R.id.Cart_listView);
        cart.getChildAt(0).findViewById(R.id.image1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A manager counts the Tea again.
        db().child(cafe + "/Items/5/CurrentStock").setValue(9);
        idle();
        assertEquals("Soup", rowText(cart, 0, R.id.ItemName_ordered));
        assertEquals("4", rowText(cart, 0, R.id.ItemCurrentStock));
    }

    // ---- List adapters: stock taken from what the database holds ----

    @Test
    public void twoQuickPlusTapsTakeTwoFromTheStockTheDatabaseHoldsNow() {
        db().child(cafe + "/ExtraCharges/ManageStock").setValue("T");
        db().child(cafe + "/Items/5/CurrentStock").setValue(5);
        cartLine(cafe, uid, "5", "Tea", 2.5);
        main = TestSupport.mainScreen();
        // The screen last saw 5 in stock, but the two taps must work from the 3 the database now
        // holds: quantity becomes 1 + 2 = 3 and stock becomes 3 − 2 = 1.
        db().child(cafe + "/Items/5/CurrentStock").setValue(3); // sold elsewhere, not yet heard of here
        View plus = ((ListView) main.findViewById(R.id.Cart_listView)).getChildAt(0).findViewById(R.id.buttonadd);
        plus.performClick();
        plus.performClick();
        idle();
        assertEquals("3", read(cafe + "/Cart/" + uid + "/5/Quantity").getValue());
        assertEquals(1L, read(cafe + "/Items/5/CurrentStock").getValue());
    }
}

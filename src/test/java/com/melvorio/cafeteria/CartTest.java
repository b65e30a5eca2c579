package com.melvorio.cafeteria;

import static com.melvorio.cafeteria.TestSupport.db;
import static com.melvorio.cafeteria.TestSupport.idle;
import static com.melvorio.cafeteria.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.melvorio.cafeteria.Order.Orders;
import com.melvorio.pushserver.PushServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The cart tab of the menu: +, −, delete, and placing the cart as an order. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    private static PushServer push;
    private String cafe;
    private String uid;
    private NavDrawerMain main;

    @BeforeClass
    public static void startPushServer() throws Exception {
        push = new PushServer();
        push.start();
        System.setProperty("push.endpoint", push.getUrl());
    }

    @AfterClass
    public static void stopPushServer() {
        push.stop();
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        TestSupport.reset();
        cafe = TestSupport.newCafe();
        String owner = TestSupport.signUp("Owner");
        TestSupport.ownerCafe(cafe, owner);
        db().child(cafe + "/Users/" + owner + "/NewToken").setValue(cafe + "kitchen");
        uid = TestSupport.signUp("Ann");
        TestSupport.customer(cafe, uid, "Ann");
    }

    @Test
    public void plusMinusAndDeleteChangeTheLine() {
        line("5", "Tea", 2.5);
        main = TestSupport.mainScreen();
        ListView cart = main.findViewById(R.id.Cart_listView);
        cart.getChildAt(0).findViewById(R.id.buttonadd).performClick();
        idle();
        assertEquals("2", read(cafe + "/Cart/" + uid + "/5/Quantity").getValue());
        assertEquals(5L, read(cafe + "/Cart/" + uid + "/5/ItemTotal").getValue());
        assertEquals("5.0 USD", text(R.id.Total_of_Cart));

        cart.getChildAt(0).findViewById(R.id.buttonremove).performClick();
        idle();
        assertEquals("1", read(cafe + "/Cart/" + uid + "/5/Quantity").getValue());
        cart.getChildAt(0).findViewById(R.id.buttonremove).performClick();
        idle();
        assertEquals(main.getString(R.string.MassageRemove), ShadowToast.getTextOfLatestToast());
        assertEquals("1", read(cafe + "/Cart/" + uid + "/5/Quantity").getValue());

        cart.getChildAt(0).findViewById(R.id.image1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Item Removed!", ShadowToast.getTextOfLatestToast());
        assertFalse(read(cafe + "/Cart/" + uid).exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.NoItems).getVisibility());
    }

    @Test
    public void placingTheCartMakesAnOrderAndEmptiesTheCart() throws Exception {
        line("5", "Tea", 2.5);
        line("6", "Soup", 4);
        main = TestSupport.mainScreen();
        ((EditText) main.findViewById(R.id.OrderComments)).setText("No onions");
        main.findViewById(R.id.NewOrderPlacement).performClick();
        idle();

        DataSnapshot order = read(cafe + "/Orders/1");
        assertEquals("Tea", order.child("Items/5/Name").getValue());
        assertEquals(4L, order.child("Items/6/ItemTotal").getValue());
        assertEquals(6.5, order.child("OrderTotal").getValue());
        assertEquals("Ann", order.child("CurrentUser").getValue());
        assertEquals(uid, order.child("UserID").getValue());
        assertEquals("0", order.child("Status").getValue());
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date()), order.child("Date").getValue());
        assertEquals("No onions", order.child("OrderComments").getValue());
        assertEquals("2", read(cafe + "/DocNumbers/OrderSequence").getValue());
        assertFalse(read(cafe + "/Cart/" + uid).exists());
        for (int i = 0; i < 100 && push.messagesFor(cafe + "kitchen").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("New order received", push.messagesFor(cafe + "kitchen").get(0).body);

        ShadowDialog.getLatestDialog().findViewById(R.id.btnAdd1).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Orders);
    }

    @Test
    public void withoutKitchenTheOrderIsReadyAtOnce() {
        db().child(cafe + "/ExtraCharges/RemoveKitchen").setValue("T");
        line("5", "Tea", 2.5);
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

    /** A cart line as the menu's "+" writes it. */
    private void line(String key, String name, double price) {
        Map<String, Object> line = new HashMap<>();
        line.put("ItemTotal", price);
        line.put("Name", name);
        line.put("Price", price);
        line.put("Quantity", 1);
        line.put("ImageUrl", "file:///menu/" + key + ".png");
        line.put("Status", "1");
        line.put("KitchenNeed", "1");
        db().child(cafe + "/Cart/" + uid + "/" + key).updateChildren(line);
        idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}

/*
 * Robolectric tests for the order statuses after the cafe's cart: the kitchen list, the kitchen
 * and delivery detail screens, the monitor board and the push service. The statuses used are "0"
 * Pending, "1" Received, "2" ready and "3" delivered. Each button writes the next status and its
 * date, then pushes to the customer's token, and on ready also to users with Pickup rights. Orders
 * are written as Cart writes them, one Soup line each, and refused writes are simulated with
 * FirebaseDatabase.denyWrites to check that nothing moves and no one is told.
 */
package com.melvorio.cafeteria;

import static com.melvorio.cafeteria.TestSupport.db;
import static com.melvorio.cafeteria.TestSupport.idle;
import static com.melvorio.cafeteria.TestSupport.rowText;
import static com.melvorio.cafeteria.TestSupport.start;
import static com.melvorio.cafeteria.TestSupport.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.melvorio.cafeteria.Kitchen.OrderDetailsKitchen;
import com.melvorio.cafeteria.Service.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Kitchen, delivery, the monitor board and the pushes between them. */
@RunWith(RobolectricTestRunner.class)
public class KitchenTest {

    /**
     * Records pushes by token; messages(token, n) is asked for with the count the test expects.
     */
    @Rule
    public final TestSupport.Push push = new TestSupport.Push();
    private final String cafe = TestSupport.newCafe();
    private NavDrawerMain main;

    @Before
    public void setUp() {
        // Dan is the only user with Pickup "T", so only he should get the ready-for-delivery push.
        TestSupport.startAsOwner(cafe, "Staff");
        user("cust", "Ann", "F");
        user("driver", "Dan", "T");
        user("waiter", "Wes", "F");
    }

    /**
     * Orders in the four statuses; the kitchen lists only "0" and "1", in order-number order.
     */
    @Test
    public void kitchenListsPendingAndReceivedOrdersUntilReady() {
        order(1, "0");
        order(2, "1");
        order(3, "2");
        order(4, "3");
        ListView list = page(R.id.nav_Kitchen).findViewById(R.id.KitchenListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Pending", rowText(list, 0, R.id.ListKitchen_OrderStatus));
        assertEquals("Received", rowText(list, 1, R.id.ListKitchen_OrderStatus));
        assertEquals("No Comments", rowText(list, 0, R.id.ListKitchen_OrderComments));

        // Calls the item click listener for row 1 (order 2) directly, without a laid-out row view.
        list.performItemClick(null, 1, 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailsKitchen.class.getName(), details.getComponent().getClassName());
        assertEquals("2", details.getStringExtra("OrderID"));
        assertEquals("1", details.getStringExtra("OrderStatus"));
        assertEquals("cust", details.getStringExtra("OrderUserID"));

        // An order moved to "2" elsewhere drops off the open list.
        db().child(cafe + "/Orders/1/Status").setValue("2");
        idle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void receivedThenReadyMoveTheOrderAndPushCustomerAndDelivery() throws Exception {
        order(1, "0");
        Activity kitchen = details(OrderDetailsKitchen.class, "1", "0");
        // At status "0" only Received is offered.
        assertEquals(View.GONE, kitchen.findViewById(R.id.Order_Detials_Kitchen_Ready).getVisibility());
        kitchen.findViewById(R.id.Order_Detials_Kitchen_Received).performClick();
        idle();
        assertTrue(kitchen.isFinishing());
        DataSnapshot order = read("Orders/1");
        assertEquals("1", order.child("Status").getValue());
        assertEquals(today(), order.child("ReceivedDate").getValue());
        // Received stamps ReceivedDate with today's date and tells the customer through the token
        // written by user().
        assertEquals("Your order has been received", push.messages(cafe + "cust", 1).get(0).body);

        kitchen = details(OrderDetailsKitchen.class, "1", "1");
        assertEquals(1, ((ListView) kitchen.findViewById(R.id.OrderDetials_ListView)).getAdapter().getCount());
        assertEquals(View.GONE, kitchen.findViewById(R.id.Order_Detials_Kitchen_Received).getVisibility());
        kitchen.findViewById(R.id.Order_Detials_Kitchen_Ready).performClick();
        idle();
        order = read("Orders/1");
        assertEquals("2", order.child("Status").getValue());
        assertEquals(today(), order.child("ReadyDate").getValue());
        // Ready also sets the order's line Status to "1".
        assertEquals("1", order.child("Items/7/Status").getValue());
        assertEquals("Your order is ready", push.messages(cafe + "cust", 2).get(1).body);
        // The ready push goes to the customer and to the Pickup user, but the waiter, whose Pickup
        // is "F", gets none.
        assertEquals("A new order is ready for delivery", push.messages(cafe + "driver", 1).get(0).body);
        assertEquals(0, push.messages(cafe + "waiter", 0).size());
    }

    @Test
    public void deliveryListsReadyOrdersAndDeliveredSetsThree() throws Exception {
        order(1, "1");
        order(2, "2");
        // Delivery lists only status "2" orders, so order 2 is the single row.
        ListView list = page(R.id.nav_Delivery).findViewById(R.id.KitchenListView);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("2", intent.getStringExtra("OrderID"));

        Activity delivery = start(OrderDetailsDelivery.class, intent);
        assertEquals(View.GONE, delivery.findViewById(R.id.Order_Detials_Kitchen_Ready).getVisibility());
        delivery.findViewById(R.id.Order_Detials_Kitchen_Delivered).performClick();
        idle();
        assertTrue(delivery.isFinishing());
        assertEquals("3", read("Orders/2/Status").getValue());
        assertEquals(today(), read("Orders/2/DeliveryDate").getValue());
        assertEquals("Your order has been delivered", push.messages(cafe + "cust", 1).get(0).body);
        // The delivered order leaves the open list without reopening it.
        assertEquals(0, list.getAdapter().getCount());

        // The kitchen marks order 1 ready while Delivery is open: it is listed and can be delivered.
        details(OrderDetailsKitchen.class, "1", "1").findViewById(R.id.Order_Detials_Kitchen_Ready).performClick();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("OrderID"));
        start(OrderDetailsDelivery.class, intent).findViewById(R.id.Order_Detials_Kitchen_Delivered).performClick();
        idle();
        assertEquals("3", read("Orders/1/Status").getValue());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void deliveredOrderOffersNoStatusButton() {
        order(1, "3");
        // Both detail screens hide every status button for a delivered order.
        for (Class<? extends Activity> screen : Arrays.asList(OrderDetailsKitchen.class, OrderDetailsDelivery.class)) {
            Activity details = details(screen, "1", "3");
            assertEquals(View.GONE, details.findViewById(R.id.Order_Detials_Kitchen_Received).getVisibility());
            assertEquals(View.GONE, details.findViewById(R.id.Order_Detials_Kitchen_Ready).getVisibility());
            assertEquals(View.GONE, details.findViewById(R.id.Order_Detials_Kitchen_Delivered).getVisibility());
        }
    }

    @Test
    public void ordersOfACustomerWithoutDeviceTokenMoveOn() {
        // Ann's device never stored a token (as Register writes a user).
        db().child(cafe + "/Users/cust/NewToken").removeValue();
        order(1, "0");
        order(2, "2");
        details(OrderDetailsKitchen.class, "1", "0").findViewById(R.id.Order_Detials_Kitchen_Received).performClick();
        idle();
        assertEquals("1", read("Orders/1/Status").getValue());
        details(OrderDetailsDelivery.class, "2", "2").findViewById(R.id.Order_Detials_Kitchen_Delivered).performClick();
        idle();
        assertEquals("3", read("Orders/2/Status").getValue());
    }

    @Test
    public void refusedDeliveryStaysOpenAndTellsNoCustomer() throws Exception {
        order(1, "2");
        // Denying Orders leaves the screen open with the refusal toast, keeps status "2" and sends
        // no push.
        FirebaseDatabase.denyWrites(cafe + "/Orders");
        for (Class<? extends Activity> screen : Arrays.asList(OrderDetailsKitchen.class, OrderDetailsDelivery.class)) {
            Activity details = details(screen, "1", "2");
            details.findViewById(R.id.Order_Detials_Kitchen_Delivered).performClick();
            idle();
            assertFalse(details.isFinishing());
            assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("2", read("Orders/1/Status").getValue());
        assertEquals(0, push.messages(cafe + "cust", 1).size());
    }

    @Test
    public void refusedReceivedOrReadyStaysOpenAndTellsNoOne() throws Exception {
        order(1, "0");
        FirebaseDatabase.denyWrites(cafe + "/Orders");
        for (Class<? extends Activity> screen : Arrays.asList(OrderDetailsKitchen.class, OrderDetailsDelivery.class)) {
            for (int button : new int[] {R.id.Order_Detials_Kitchen_Received, R.id.Order_Detials_Kitchen_Ready}) {
                // Each button is tried at the status that offers it: Received at "0" and Ready at
                // "1".
                Activity details = details(screen, "1", button == R.id.Order_Detials_Kitchen_Received ? "0" : "1");
                details.findViewById(button).performClick();
                idle();
                assertFalse(details.isFinishing());
                assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
            }
        }
        // Every attempt was refused, so the order stays at "0".
        assertEquals("0", read("Orders/1/Status").getValue());
        assertEquals(0, push.messages(cafe + "cust", 1).size());
    }

    @Test
    public void monitorShowsEachOrderOnceInItsList() {
        order(1, "0");
        order(2, "2");
        View monitor = page(R.id.nav_Monitor);
        ListView preparing = monitor.findViewById(R.id.Monitor_preparing);
        ListView ready = monitor.findViewById(R.id.Monitor_Ready);
        // The monitor's lists hold order IDs: order 2, at status "2", starts in Ready.
        assertEquals(Collections.singletonList("2"), items(ready));

        details(OrderDetailsKitchen.class, "1", "0").findViewById(R.id.Order_Detials_Kitchen_Received).performClick();
        idle();
        assertEquals(Collections.singletonList("1"), items(preparing));

        details(OrderDetailsKitchen.class, "1", "1").findViewById(R.id.Order_Detials_Kitchen_Ready).performClick();
        idle();
        assertEquals(0, items(preparing).size());
        // A newly ready order is added after those already ready, and it is no longer listed as
        // preparing.
        assertEquals(Arrays.asList("2", "1"), items(ready));

        details(OrderDetailsDelivery.class, "1", "2").findViewById(R.id.Order_Detials_Kitchen_Delivered).performClick();
        idle();
        // A delivered order leaves the Ready list.
        assertEquals(Collections.singletonList("2"), items(ready));
    }

    @Test
    public void receivedPushBecomesANotification() {
        // The service is called directly with a message that has both a data part and a
        // notification part.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "Your order is ready"), "Your order is ready"));
        NotificationManager manager = (NotificationManager) TestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Order Status", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("Your order is ready", shadowOf(shown.get(0)).getContentText());

        // A message with its data only (no notification part) shows the same way.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "Your order has been delivered"), null));
        shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Your order has been delivered", shadowOf(shown.get(0)).getContentText());
    }

    /** A user of the cafe whose main screen stored its device token, as NavDrawerMain does. */
    private void user(String uid, String name, String pickup) {
        // Pickup decides who hears of orders ready for delivery, and the token is the cafe name
        // plus the uid, so no two test cafes share a token.
        TestSupport.customer(cafe, uid, name);
        db().child(cafe + "/Users/" + uid + "/Rights/Pickup").setValue(pickup);
        db().child(cafe + "/Users/" + uid + "/NewToken").setValue(cafe + uid);
        idle();
    }

    /** An order of Ann's as Cart writes it, its one line needing the kitchen (Status "0" as dine-in lines). */
    private void order(int n, String status) {
        // Dated today with a total of 12.5, and its single line stored under Items/7.
        TestSupport.order(cafe, n, "cust", status, today(), 12.5, Collections.singletonMap("Items/7", item()));
    }

    private static Map<String, Object> item() {
        Map<String, Object> item = new HashMap<>();
        item.put("ItemTotal", 12.5);
        item.put("Name", "Soup");
        item.put("Price", 12.5);
        item.put("Quantity", 1);
        item.put("ImageUrl", "0");
        // The line starts at Status "0" and needs the kitchen; Ready later sets its Status to "1".
        item.put("Status", "0");
        item.put("KitchenNeed", "1");
        return item;
    }

    private View page(int entry) {
        // Reopens the main screen on each call and keeps it, because the list-click checks read
        // the next started activity from it.
        main = TestSupport.mainScreen();
        return TestSupport.open(main, entry).getView();
    }

    /** The detail screen as a tap in Kitchen or Delivery opens it. */
    private Activity details(Class<? extends Activity> screen, String id, String status) {
        Intent intent = new Intent(TestSupport.context(), screen);
        intent.putExtra("OrderID", id);
        intent.putExtra("OrderDate", today());
        // The status extra decides which buttons the detail screen shows; OrderTotal matches the
        // single Soup line.
        intent.putExtra("OrderStatus", status);
        intent.putExtra("OrderTotal", "12.5");
        intent.putExtra("OrderUserID", "cust");
        return start(screen, intent);
    }

    private DataSnapshot read(String path) {
        return TestSupport.read(cafe + "/" + path);
    }

    private static List<Object> items(ListView list) {
        // Collects the adapter's items, which for the monitor lists are the order IDs.
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        return items;
    }
}

/*
 * Robolectric tests for the customer's Orders and Statistics pages. Each test writes orders
 * through the order helper, one Tea line each with a status string, a date and a total, and then
 * opens a drawer entry with page. The assertions tie the status strings to labels and groups: "0"
 * Pending and "2" Ready are open, "3" Delivered and "4" Paid are in the history, and orders of
 * other users never show. History dates use the "dd-MMM-yyyy" form, and the filter dialog's date
 * pickers set the range.
 */
package com.melvorio.cafeteria;

import static com.melvorio.cafeteria.TestSupport.db;
import static com.melvorio.cafeteria.TestSupport.idle;
import static com.melvorio.cafeteria.TestSupport.read;
import static com.melvorio.cafeteria.TestSupport.rowText;
import static com.melvorio.cafeteria.TestSupport.start;
import static com.melvorio.cafeteria.TestSupport.text;
import static com.melvorio.cafeteria.TestSupport.today;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.melvorio.cafeteria.Order.OrderDetailsUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The customer's orders (open and history), order details with rating, and statistics. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Each test instance gets its own cafe key, so orders never meet those of another test.
     */
    private final String cafe = TestSupport.newCafe();
    /**
     * The owner's key, used for orders that must not appear on the customer's pages.
     */
    private String owner;
    private String uid;
    /**
     * Set by page, which builds a new main screen each time it is called.
     */
    private NavDrawerMain main;

    @Before
    public void setUp() {
        owner = TestSupport.startAsOwner(cafe, "Owner");
        uid = TestSupport.signUpCustomer(cafe, "Ann");
    }

    @Test
    public void openOrdersListTheUsersOwnUntilDelivered() {
        // Order 3 belongs to the owner, so only orders 1 and 2 are open (Pending, Ready) and only
        // order 4 (Delivered) is in the history.
        order(1, uid, "0", today(), 7.5);
        order(2, uid, "2", today(), 4);
        order(3, owner, "1", today(), 5);
        order(4, uid, "3", today(), 9);
        // The default history shows today's orders, which is why every order here is dated today.
        ListView open = page(R.id.nav_Orders).findViewById(R.id.OpenOrdersListView);
        assertEquals(2, open.getAdapter().getCount());
        assertEquals("1", rowText(open, 0, R.id.OrderNumber));
        assertEquals("Pending", rowText(open, 0, R.id.OrderStatus));
        assertEquals("Ready", rowText(open, 1, R.id.OrderStatus));
        ListView history = main.findViewById(R.id.OrderHistoryListView);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("Delivered", rowText(history, 0, R.id.OrderStatus));

        // Moving order 2 to "3" while the page is open moves it from the open list to the history:
        // 2/1 becomes 1/2.
        db().child(cafe + "/Orders/2/Status").setValue("3");
        idle();
        assertEquals(1, open.getAdapter().getCount());
        assertEquals(2, history.getAdapter().getCount());
    }

    @Test
    public void orderDetailsShowTheLinesAndARatingIsWrittenUnderTheItem() {
        order(1, uid, "0", today(), 7.5);
        ListView open = page(R.id.nav_Orders).findViewById(R.id.OpenOrdersListView);
        shadowOf(open).performItemClick(0);
        OrderDetailsUser details = start(OrderDetailsUser.class, shadowOf(main).getNextStartedActivity());
        // The title takes the order number, and the total carries the " USD" suffix. The single
        // line shows Tea with quantity 3 from the order helper.
        assertEquals("Order No.#1", details.getTitle().toString());
        assertEquals("Pending", text(details, R.id.OrderDetials_OrderStatus));
        assertEquals("7.5 USD", text(details, R.id.OrderDetials_OrderTota));
        ListView lines = details.findViewById(R.id.OrderDetials_ListView);
        assertEquals("Tea", rowText(lines, 0, R.id.ListOrderDetails_ItemName));
        assertEquals("3", rowText(lines, 0, R.id.OrderDetials_ItemQuanity));

        ((RatingBar) lines.getChildAt(0).findViewById(R.id.ratingBar)).setRating(4);
        idle();
        assertEquals(4L, read(cafe + "/Items/0/Rate/" + uid + "/Rate").getValue());
    }

    @Test
    public void historyListsTheOrdersOfTheChosenDatesOnceEach() {
        // Order 6 is the owner's and order 7 is still Ready ("2"), so neither shows in any range.
        // Orders 4 and 5 fall outside every range picked below.
        order(1, uid, "3", "28-Feb-2024", 3);
        order(2, uid, "3", "05-Mar-2024", 4);
        order(3, uid, "4", "20-Mar-2024", 5);
        order(4, uid, "3", "03-Dec-2024", 6);
        order(5, uid, "3", "10-Jan-2025", 7);
        order(6, owner, "4", "10-Mar-2024", 8);
        order(7, uid, "2", "06-Mar-2024", 9);
        order(8, uid, "3", today(), 2);
        View page = page(R.id.nav_Orders);
        ListView history = page.findViewById(R.id.OrderHistoryListView);
        // With no filter, only today's delivered order 8 is listed.
        assertEquals(Arrays.asList("8"), numbers(history));
        filter(page, LocalDate.of(2024, 3, 1), LocalDate.of(2024, 3, 31));
        // March 2024 takes order 2 (05-Mar) and order 3 (20-Mar, Paid).
        assertEquals(Arrays.asList("2", "3"), numbers(history));
        filter(page, LocalDate.of(2024, 2, 25), LocalDate.of(2024, 3, 7));
        // 25 Feb to 7 Mar takes 1 (28-Feb) and 2. Applying the same range again must not list them
        // twice.
        assertEquals(Arrays.asList("1", "2"), numbers(history));
        filter(page, LocalDate.of(2024, 2, 25), LocalDate.of(2024, 3, 7));
        assertEquals(Arrays.asList("1", "2"), numbers(history));

        // Delivery hands over order 7: it joins the history once.
        db().child(cafe + "/Orders/7/Status").setValue("3");
        idle();
        // Order 7, dated 06-Mar and inside the range, is added once when it becomes Delivered.
        assertEquals(Arrays.asList("1", "2", "7"), numbers(history));
        // The cashier takes the payment: the row of that order turns Paid.
        db().child(cafe + "/Orders/2/Status").setValue("4");
        idle();
        assertEquals(Arrays.asList("1", "2", "7"), numbers(history));
        // Paying order 2 keeps it in place, in row 1, and only its status label changes.
        assertEquals("Paid", rowText(history, 1, R.id.OrderStatus));
    }

    @Test
    public void anOrderDeliveredWhileTheFilterIsOpenStaysOutOfTheNewRange() {
        // Order 2 is dated today, outside the March range picked later.
        order(1, uid, "3", "05-Mar-2024", 4);
        order(2, uid, "2", today(), 9);
        View page = page(R.id.nav_Orders);
        page.findViewById(R.id.filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // Order 2 is delivered while the dialog is open. After OK, only orders inside the new
        // range may remain, so it must not be kept from before the filter.
        db().child(cafe + "/Orders/2/Status").setValue("3");
        idle();
        pick(filter.findViewById(R.id.fromdate), LocalDate.of(2024, 3, 1));
        pick(filter.findViewById(R.id.todate), LocalDate.of(2024, 3, 31));
        filter.findViewById(R.id.okBtn).performClick();
        idle();
        assertEquals(Arrays.asList("1"), numbers((ListView) page.findViewById(R.id.OrderHistoryListView)));
    }

    @Test
    public void statisticsCountTheUsersOrdersAndAddTaxAndServiceCharge() {
        // As Settings saves them.
        db().child(cafe + "/ExtraCharges/Tax").setValue("10");
        db().child(cafe + "/ExtraCharges/ServiceCharge").setValue("5");
        // Tax 10 plus service 5 adds 15% in total. Due counts only delivered, unpaid order 2: 20 ×
        // 1.15 = 23.0. Paid counts order 3: 10 × 1.15 = 11.5. Total is 23.0 + 11.5 = 34.5, and
        // pending order 1 is in neither.
        order(1, uid, "0", today(), 7.5);
        order(2, uid, "3", today(), 20);
        order(3, uid, "4", today(), 10);
        order(4, owner, "1", today(), 5);
        View page = page(R.id.nav_Statistics);
        // Three of the customer's orders: one pending ("0") and two served ("3", "4").
        assertEquals("3", text(page, R.id.userstatisticsTotalOrders));
        assertEquals("1", text(page, R.id.TotalPendingOrders));
        assertEquals("2", text(page, R.id.ServedOrders));
        assertEquals("23.0", text(page, R.id.due));
        assertEquals("11.5", text(page, R.id.paid));
        assertEquals("34.5", text(page, R.id.total));
    }

    @Test
    public void statisticsFollowAnOrderServedAndPaidWhileOpenAndListThisMonthsDays() {
        String lastYear = LocalDate.now().minusYears(1).format(DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.US));
        // No tax or service charge is set, so the amounts are added as they are. Paid includes
        // last year's 50 (10 + 50 = 60), but the days list holds only today.
        order(1, uid, "1", today(), 20);
        order(2, uid, "4", today(), 10);
        order(3, uid, "4", lastYear, 50);
        View page = page(R.id.nav_Statistics);
        // Once order 1 is delivered, due is 20 and the total is 20 + 60 = 80.
        db().child(cafe + "/Orders/1/Status").setValue("3");
        idle();
        assertEquals("20.0", text(page, R.id.due));
        assertEquals("60.0", text(page, R.id.paid));
        assertEquals("80.0", text(page, R.id.total));
        // The cashier takes its payment while the screen is open.
        db().child(cafe + "/Orders/1/Status").setValue("4");
        idle();
        // Paying it moves the 20 from due to paid: 0 and 80.
        assertEquals("0.0", text(page, R.id.due));
        assertEquals("80.0", text(page, R.id.paid));
        ListView days = page.findViewById(R.id.userstatisticsDateAmount);
        assertEquals(1, days.getAdapter().getCount());
        assertEquals(today(), rowText(days, 0, R.id.statisticsdate));
        // Today's row sums both of today's orders: 20 + 10 = 30.
        assertEquals("30.0 USD", rowText(days, 0, R.id.statisticsamount));
    }

    /** An order as Cart writes it, with one line of Tea (item 0) at price, three of them. */
    private void order(int n, String user, String status, String date, double total) {
        // The unit price is the total split over three, e.g. 7.5 gives 2.5 each. The line itself
        // carries Status "1" and KitchenNeed "1".
        Map<String, Object> line = new HashMap<>();
        line.put("Items/0/Name", "Tea");
        line.put("Items/0/Price", total / 3);
        line.put("Items/0/Quantity", 3);
        line.put("Items/0/ItemTotal", total);
        line.put("Items/0/ImageUrl", "file:///menu/0.png");
        line.put("Items/0/Status", "1");
        line.put("Items/0/KitchenNeed", "1");
        TestSupport.order(cafe, n, user, status, date, total, line);
    }

    private View page(int entry) {
        main = TestSupport.mainScreen();
        // Sets main as a side effect; the tests that read main afterwards depend on it.
        return TestSupport.open(main, entry).getView();
    }

    private static List<String> numbers(ListView history) {
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            numbers.add(rowText(history, i, R.id.OrderNumber));
        }
        return numbers;
    }

    /** Filters the history from one day to another, picked in the dialog's date pickers. */
    private static void filter(View page, LocalDate from, LocalDate to) {
        // The order matters: the from day first, then the to day, then OK, then idle so the list
        // can refill.
        page.findViewById(R.id.filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        pick(filter.findViewById(R.id.fromdate), from);
        pick(filter.findViewById(R.id.todate), to);
        filter.findViewById(R.id.okBtn).performClick();
        idle();
    }

    private static void pick(View field, LocalDate day) {
        // Clicking the field opens a DatePickerDialog, which is then taken as the latest dialog.
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months run from zero, so March (3) is passed as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}

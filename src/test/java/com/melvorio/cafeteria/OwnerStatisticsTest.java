/*
 * Robolectric tests for the owner dashboard. The first test builds orders and payments in the data
 * map and writes them in one update, then checks the counts, the order-based totals, today's
 * payment figures, the chart, and the date, item and cashier lists. The second takes a payment
 * through the cashier screen under a German default locale and checks it counts as today's. The
 * third recreates the main activity with the dashboard open and checks that a later order is
 * counted once.
 */
package com.melvorio.cafeteria;

import static com.melvorio.cafeteria.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.melvorio.cafeteria.ArrayLists.ArrayListStatisticsCashierTotal;
import com.melvorio.cafeteria.ArrayLists.ArrayListStatisticsDateAmount;
import com.melvorio.cafeteria.ArrayLists.ArrayListStatisticsItemCount;
import com.melvorio.cafeteria.Cashier.CashierPerUserDetails;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/** The owner dashboard (OwnerStatistics right), from a day of orders and payments. */
@RunWith(RobolectricTestRunner.class)
public class OwnerStatisticsTest {

    /**
     * Collects paths for one test; order and payment add to it, and it is written with a single
     * updateChildren.
     */
    private final Map<String, Object> data = new HashMap<>();

    @Test
    public void theDashboardCountsAndTotalsTheOrdersAndTodaysPayments() {
        String cafe = TestSupport.newCafe();
        TestSupport.startAsOwner(cafe, "owner");
        String today = TestSupport.today();
        data.put("ExtraCharges/Tax", "10");
        data.put("ExtraCharges/ServiceCharge", "5");
        // Five orders: two pending ("0", "2") and three served, one of them the 2020 order. The
        // totals apply 15% (tax 10 plus service 5) to served orders only. Due is 40 × 1.15 = 46,
        // paid is (60 + 100) × 1.15 = 184, and the total is 230.
        order(1, "0", 20.0, today);
        order(2, "2", 30.0, today);
        order(3, "3", 40.0, today);
        order(4, "4", 60.0, today);
        order(5, "4", 100.0, "01-Jan-2020");
        // Net, tax, extra and gross come from today's payments only: net 60 + 100 + 40 = 200, tax
        // 20, extra 10, gross 230. The 2020 payment is left out.
        payment(1, today, "Ann", 60.0, 6.0, 3.0);
        payment(2, today, "Ann", 100.0, 10.0, 5.0);
        payment(3, today, "Bob", 40.0, 4.0, 2.0);
        payment(4, "01-Jan-2020", "Bob", 500.0, 50.0, 25.0);
        TestSupport.db().child(cafe).updateChildren(data);
        TestSupport.idle();

        View page = TestSupport.open(TestSupport.mainScreen(), R.id.nav_OwnerStatistics).getView();
        assertEquals("5", text(page, R.id.OwnerstatisticsTotalOrders));
        assertEquals("2", text(page, R.id.OwnerTotalPendingOrders));
        assertEquals("3", text(page, R.id.OwnerServedOrders));
        assertEquals("230.0", text(page, R.id.total));
        assertEquals("46.0", text(page, R.id.due));
        assertEquals("184.0", text(page, R.id.paid));
        assertEquals("200.0", text(page, R.id.OwnerStatisticsNetValue));
        assertEquals("20.0", text(page, R.id.OwnerStatisticsTaxValue));
        assertEquals("10.0", text(page, R.id.OwnerStatisticsExtraValue));
        assertEquals("230.0", text(page, R.id.OwnerStatisticsGrossValue));

        List<PointValue> days = ((LineChartView) page.findViewById(R.id.linechart)).getLineChartData()
                .getLines().get(0).getValues();
        assertEquals(1, days.size());
        // The one chart point and the one date row carry today's four order totals, 20 + 30 + 40 +
        // 60 = 150, of any status.
        assertEquals(today + " (150.0)", new String(days.get(0).getLabelAsChars()));
        ListAdapter dates = ((ListView) page.findViewById(R.id.OwnerStatisticsDateAmount)).getAdapter();
        assertEquals(1, dates.getCount());
        assertEquals(150.0, ((ArrayListStatisticsDateAmount) dates.getItem(0)).getmOrderAmount(), 0.001);

        ListAdapter items = ((ListView) page.findViewById(R.id.OwnerStatisticsItemCount)).getAdapter();
        assertEquals(1, items.getCount());
        assertEquals("Tea", ((ArrayListStatisticsItemCount) items.getItem(0)).getmItemName());
        // Every order holds two teas, so a count of 4 means exactly two orders are counted.
        assertEquals(4, ((ArrayListStatisticsItemCount) items.getItem(0)).getmItemQty());
        ListAdapter cashiers = ((ListView) page.findViewById(R.id.OwnerStatisticsCashierTotal)).getAdapter();
        assertEquals(2, cashiers.getCount());
        // Ann's gross is 69 + 115 = 184, and Bob's is today's 46 only; his 2020 payment is left
        // out.
        assertEquals("Ann", ((ArrayListStatisticsCashierTotal) cashiers.getItem(0)).getmCashierName());
        assertEquals(184.0, ((ArrayListStatisticsCashierTotal) cashiers.getItem(0)).getmGross(), 0.001);
        assertEquals(46.0, ((ArrayListStatisticsCashierTotal) cashiers.getItem(1)).getmGross(), 0.001);
    }

    @Test
    public void aPaymentTakenOnAGermanDeviceCountsInTodaysFigures() {
        String cafe = TestSupport.newCafe();
        TestSupport.startAsOwner(cafe, "owner");
        // The app language is set to English while the device locale is changed alone below.
        LoginActivity.setDefaults("UserLang", "en", TestSupport.context());
        TestSupport.customer(cafe, "cust", "Ann");
        // A delivered order of 20 for this customer, ready today and with no tax set, so its net
        // is 20.
        TestSupport.order(cafe, 1, "cust", "3", TestSupport.today(), 20.0, Collections.singletonMap("ReadyDate", TestSupport.today()));
        Intent intent = new Intent(TestSupport.context(), CashierPerUserDetails.class);
        intent.putExtra("mUserName", "Ann");
        intent.putExtra("mUserKey", "cust");
        Locale device = Locale.getDefault();
        // The default locale stays German only while the cashier screen starts and takes the
        // payment. finally restores it even if that fails, so later tests run under the device
        // locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity cashier = TestSupport.start(CashierPerUserDetails.class, intent);
            TestSupport.press(cashier, R.string.process_payment);
            TestSupport.idle();
        } finally {
            Locale.setDefault(device);
        }
        // The payment date must match today's "dd-MMM-yyyy" string even under the German locale;
        // otherwise the dashboard would not count it as today's.
        assertEquals(TestSupport.today(), TestSupport.read(cafe + "/Payments/1/Date").getValue());

        View page = TestSupport.open(TestSupport.mainScreen(), R.id.nav_OwnerStatistics).getView();
        assertEquals("20.0", text(page, R.id.OwnerStatisticsNetValue));
    }

    @Test
    public void aNewOrderCountsOnceAfterTheScreenTurns() {
        String cafe = TestSupport.newCafe();
        TestSupport.startAsOwner(cafe, "owner");
        NavDrawerMain main = TestSupport.mainScreen();
        Fragment page = TestSupport.open(main, R.id.nav_OwnerStatistics);
        // Recreating the activity stands in for a screen rotation. The order is written afterwards
        // and must count once, not once for each listener that survived.
        main.recreate();
        TestSupport.idle();
        TestSupport.order(cafe, 1, "cust", "3", TestSupport.today(), 20.0, Collections.singletonMap("ReadyDate", TestSupport.today()));
        assertEquals("1", text(page.getView(), R.id.OwnerstatisticsTotalOrders));
        assertEquals("20.0", text(page.getView(), R.id.due));
    }

    /** An order as Cart and the kitchen leave it: two teas, ready on its date. */
    private void order(int number, String status, double total, String date) {
        // ReadyDate equals the order date. Item key 7 holds two teas with no price, so totals come
        // only from OrderTotal.
        String order = "Orders/" + number + "/";
        data.put(order + "Status", status);
        data.put(order + "OrderTotal", total);
        data.put(order + "Date", date);
        data.put(order + "ReadyDate", date);
        data.put(order + "Items/7/Name", "Tea");
        data.put(order + "Items/7/Quantity", 2);
    }

    /** A payment as the cashier writes it. */
    private void payment(int number, String date, String cashier, double net, double tax, double service) {
        String payment = "Payments/" + number + "/";
        data.put(payment + "Date", date);
        data.put(payment + "CashierName", cashier);
        data.put(payment + "Net", net);
        data.put(payment + "Tax", tax);
        data.put(payment + "ServiceCharge", service);
        // Gross is the sum of the parts, e.g. 60 + 6 + 3 = 69.
        data.put(payment + "Gross", net + tax + service);
    }
}

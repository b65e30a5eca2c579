/*
 * Robolectric tests of the cashier screens, run against the test database. They cover the list of
 * a cafe's users, a user's page of delivered orders with tax and service charge, the payment that
 * marks those orders paid and numbers an invoice, and the invoice screen that writes and mails a
 * PDF. setUp starts as the cafe's owner, sets the language to English and adds the customer Ann
 * under the key cust. The helpers write orders through TestSupport, open a user's page by intent,
 * tap its Pay button and read paths relative to the cafe.
 */
package com.melvorio.cafeteria;

import static com.melvorio.cafeteria.TestSupport.db;
import static com.melvorio.cafeteria.TestSupport.idle;
import static com.melvorio.cafeteria.TestSupport.start;
import static com.melvorio.cafeteria.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.ArrayLists.ArrayListCashierUserDetails;
import com.melvorio.cafeteria.Cashier.CashierPerUserDetails;
import com.melvorio.cafeteria.Cashier.CustomerInvoice;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

/** The cashier: the users, a user's delivered orders, the payment and its invoice. */
@RunWith(RobolectricTestRunner.class)
public class CashierTest {

    private final String cafe = TestSupport.newCafe();
    private String cashier;

    @Before
    public void setUp() {
        cashier = TestSupport.startAsOwner(cafe, "Cashier");
        LoginActivity.setDefaults("UserLang", "en", TestSupport.context());
        TestSupport.customer(cafe, "cust", "Ann");
    }

    @Test
    public void cashierListsTheUsersAndOpensOne() {
        NavDrawerMain main = TestSupport.mainScreen();
        ListView list = TestSupport.open(main, R.id.nav_Cashier).getView().findViewById(R.id.CashierListView);
        // There are two rows, the owner and Ann. Their order in the list is not fixed, so Ann's
        // index is looked up before the tap.
        assertEquals(2, list.getAdapter().getCount());
        int ann = "Ann".equals(((ArrayListCashierUserDetails) list.getAdapter().getItem(0)).getmUserName()) ? 0 : 1;
        // The tap opens CashierPerUserDetails with the user's key and email as extras.
        list.performItemClick(null, ann, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CashierPerUserDetails.class.getName(), intent.getComponent().getClassName());
        assertEquals("cust", intent.getStringExtra("mUserKey"));
        assertEquals("ann@example.com", intent.getStringExtra("mUserEmail"));
    }

    @Test
    public void theUserListKeepsOneRowPerUserAfterTheScreenTurns() {
        NavDrawerMain main = TestSupport.mainScreen();
        Fragment page = TestSupport.open(main, R.id.nav_Cashier);
        // Bob is added after the screen turns, and the list must count three users rather than
        // repeat rows for the users it already held.
        main.recreate();
        idle();
        TestSupport.customer(cafe, "bob", "Bob");
        assertEquals(3, ((ListView) page.getView().findViewById(R.id.CashierListView)).getAdapter().getCount());
    }

    @Test
    public void deliveredOrdersShowWithTaxServiceChargeAndCurrency() {
        Activity details = dueOrders();
        assertEquals(2, ((ListView) details.findViewById(R.id.Cashierperuserdetails_listView)).getAdapter().getCount());
        // Only Ann's status 3 orders count: 20 + 10 = 30 net, 10% tax gives 3.0, 5% service gives
        // 1.5, and the gross is 34.5.
        assertEquals("34.5 USD", text(details, R.id.Cashierperuserdetails_Total));
        assertEquals("3.0 USD", text(details, R.id.Cashierperuserdetails_Tax));
        assertEquals("10%", text(details, R.id.Cashierperuserdetails_TaxPercent));
        assertEquals("1.5 USD", text(details, R.id.Cashierperuserdetails_ServiceCharge));
    }

    @Test
    public void payMarksTheOrdersPaidAndRecordsOnePayment() {
        Activity details = dueOrders();
        // Another user's order changes while Ann's page is open: her rows and total stay.
        db().child(cafe + "/Orders/4/Status").setValue("4");
        idle();
        ListView rows = details.findViewById(R.id.Cashierperuserdetails_listView);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("34.5 USD", text(details, R.id.Cashierperuserdetails_Total));
        pay(details);
        assertEquals("Payment Done", ShadowToast.getTextOfLatestToast());
        assertEquals("4", read("Orders/1/Status").getValue());
        assertEquals("1", read("Orders/2/InvoiceNo").getValue());
        assertEquals("2", read("Orders/3/Status").getValue());
        DataSnapshot payment = read("Payments/1");
        // Each order number is followed by a comma and a space. The payment sequence is kept as a
        // number, unlike the string OrderSequence.
        assertEquals("1, 2, ", payment.child("OrderNumbers").getValue());
        assertEquals(34.5, payment.child("Gross").getValue());
        assertEquals("Owner", payment.child("CashierName").getValue());
        assertEquals(cashier, payment.child("CasherID").getValue());
        assertEquals("cust", payment.child("CustomerID").getValue());
        assertEquals(2L, read("DocNumbers/PaymentSequence").getValue());
        // The invoice screen receives the new invoice number and the gross as strings.
        Intent invoice = shadowOf(details).getNextStartedActivity();
        assertEquals(CustomerInvoice.class.getName(), invoice.getComponent().getClassName());
        assertEquals("1", invoice.getStringExtra("InvoiceNumber"));
        assertEquals("34.5", invoice.getStringExtra("Gross"));

        // The paid orders leave the page; an order of Ann's delivered now shows alone and is paid alone.
        assertEquals(0, rows.getAdapter().getCount());
        // Order 3 moves from ready to delivered: 5 net + 0.5 tax + 0.25 service gives 5.75, and it
        // is paid in a payment of its own.
        db().child(cafe + "/Orders/3/Status").setValue("3");
        idle();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("5.75 USD", text(details, R.id.Cashierperuserdetails_Total));
        pay(details);
        assertEquals("3, ", read("Payments/2/OrderNumbers").getValue());
        assertEquals(5.75, read("Payments/2/Gross").getValue());
    }

    @Test
    public void twoCashiersPayingAtOnceGetAnInvoiceNumberEach() {
        Activity ann = dueOrders();
        // Bob and his delivered order 5 of 12.0 are added while Ann's page is open, and Bob's page
        // is opened next.
        TestSupport.customer(cafe, "bob", "Bob");
        TestSupport.order(cafe, 5, "bob", "3", "01-Aug-2026", 12.0, Collections.emptyMap());
        // Both Pay buttons are tapped before queued work runs. The invoice numbers must still
        // differ: Ann's payment takes 1, Bob's takes 2, and the sequence ends at 3.
        pay(ann, details("bob", "Bob"));
        assertEquals("cust", read("Payments/1/CustomerID").getValue());
        assertEquals("bob", read("Payments/2/CustomerID").getValue());
        assertEquals("2", read("Orders/5/InvoiceNo").getValue());
        assertEquals(3L, read("DocNumbers/PaymentSequence").getValue());
    }

    @Test
    public void aRefusedPaymentSaysSoAndOpensNoInvoice() {
        Activity details = dueOrders();
        // With writes to Payments refused, nothing is written: there is no payment and no invoice
        // screen, and order 1 stays at status 3.
        FirebaseDatabase.denyWrites(cafe + "/Payments");
        pay(details);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());
        assertFalse(read("Payments").exists());
        assertEquals("3", read("Orders/1/Status").getValue());
    }

    @Test
    public void nothingDueGivesNoDuePaymentAndHidesZeroRates() {
        // Only a ready order exists and no tax is set, so the tax row is hidden and Pay finds
        // nothing due.
        order(1, "2", 20.0);
        Activity details = details();
        assertEquals(View.GONE, details.findViewById(R.id.Cashierperuserdetails_TaxContainer).getVisibility());
        pay(details);
        assertEquals("No Due Payment!", ShadowToast.getTextOfLatestToast());
        assertFalse(read("Payments").exists());
    }

    @Test
    public void invoiceShowsThePaymentAndMailsItsPdf() {
        Intent intent = new Intent(TestSupport.context(), CustomerInvoice.class);
        intent.putExtra("CafeName", cafe);
        intent.putExtra("InvoiceNumber", "7");
        intent.putExtra("OrderNumbers", "1, 2, ");
        intent.putExtra("Net", "30.0");
        intent.putExtra("Tax", "3.0");
        intent.putExtra("ServiceCharge", "1.5");
        intent.putExtra("Gross", "34.5");
        intent.putExtra("CashierName", "Owner");
        intent.putExtra("InvoiceFor", "Ann");
        intent.putExtra("InvoiceDate", "01-Aug-2026");
        intent.putExtra("mUserEmail", "ann@example.com");
        intent.putExtra("mUserMobile", "0500000000");
        intent.putExtra("mUserLocation", "Table 1");
        Activity invoice = start(CustomerInvoice.class, intent);
        assertEquals("Ann", text(invoice, R.id.CustomerName));
        assertEquals("1, 2, ", text(invoice, R.id.Orders));
        assertEquals("34.5 USD", text(invoice, R.id.grossamount));

        // Sending writes 7.pdf, named after the invoice number, to external storage, and opens a
        // chooser around a mail intent.
        invoice.findViewById(R.id.SendtoEmail).performClick();
        idle();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "7.pdf").length() > 0);
        Intent chooser = shadowOf(invoice).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"ann@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The PDF is shared as a FileProvider content Uri with a read grant. The same Uri is also
        // put in the clip data, where Android applies grant flags for the app that receives the
        // intent.
        assertEquals("content://com.melvorio.cafeteria.fileprovider/invoices/7.pdf", String.valueOf(mail.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(mail.getParcelableExtra(Intent.EXTRA_STREAM), mail.getClipData().getItemAt(0).getUri());
    }

    /** Ann's two delivered orders, one still ready and another user's delivered one; tax 10%, service 5%. */
    private Activity dueOrders() {
        db().child(cafe + "/ExtraCharges/Tax").setValue(10);
        db().child(cafe + "/ExtraCharges/ServiceCharge").setValue(5);
        order(1, "3", 20.0);
        order(2, "3", 10.0);
        order(3, "2", 5.0);
        order(4, "3", 8.0);
        // Order 4 is moved to the cashier's own user, so it is delivered but is not Ann's and must
        // stay out of her total.
        db().child(cafe + "/Orders/4/UserID").setValue(cashier);
        return details();
    }

    /** An order of Ann's as Cart writes it (its lines left out: the cashier reads none). */
    private void order(int n, String status, double total) {
        // Every order here is dated the same day and has no lines.
        TestSupport.order(cafe, n, "cust", status, "01-Aug-2026", total, Collections.emptyMap());
    }

    /** Ann's page as a tap in Cashier opens it. */
    private Activity details() {
        return details("cust", "Ann");
    }

    private Activity details(String key, String name) {
        Intent intent = new Intent(TestSupport.context(), CashierPerUserDetails.class);
        intent.putExtra("ParentClassSource", "com.melvorio.cafeteria.Cashier.Cashier");
        intent.putExtra("mUserName", name);
        // Only the name and key vary; the contact extras are the same for every user opened here.
        intent.putExtra("mUserKey", key);
        intent.putExtra("mUserEmail", "ann@example.com");
        intent.putExtra("mUserMobile", "0500000000");
        intent.putExtra("mUserLocation", "Table 1");
        return start(CashierPerUserDetails.class, intent);
    }

    /** Taps the Pay button, the last view of the screen, on each screen before either is answered. */
    private static void pay(Activity... screens) {
        for (Activity details : screens) {
            // The content frame's first child is the inflated layout, and its last child is taken
            // to be the Pay button.
            ViewGroup screen = (ViewGroup) ((ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0);
            screen.getChildAt(screen.getChildCount() - 1).performClick();
        }
        idle();
    }

    private DataSnapshot read(String path) {
        // Paths are relative to this test's cafe.
        return TestSupport.read(cafe + "/" + path);
    }
}

package com.melvorio.cafeteria;

import static com.melvorio.cafeteria.TestSupport.db;
import static com.melvorio.cafeteria.TestSupport.idle;
import static com.melvorio.cafeteria.TestSupport.rowText;
import static com.melvorio.cafeteria.TestSupport.start;
import static com.melvorio.cafeteria.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.melvorio.cafeteria.PaymentHistory.UserInvoice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The customer's payment history, its invoice, and the invoice as a PDF offered by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class PaymentHistoryTest {

    private final String cafe = TestSupport.newCafe();

    @Before
    public void setUp() {
        String owner = TestSupport.startAsOwner(cafe, "Owner");
        String uid = TestSupport.signUpCustomer(cafe, "Ann");
        payment(1, uid, 10, "3, ");
        payment(2, owner, 20, "4, ");
    }

    @Test
    public void paymentHistoryListsOwnPaymentsAndTheInvoiceIsSentAsPdf() throws Exception {
        NavDrawerMain main = TestSupport.mainScreen();
        ListView payments = TestSupport.open(main, R.id.nav_PaymentHistory).getView().findViewById(R.id.PaymentListView);
        assertEquals(1, payments.getAdapter().getCount());
        assertEquals("3, ", rowText(payments, 0, R.id.ListPaymentHistory_Orders));
        assertEquals("11.5", rowText(payments, 0, R.id.ListPaymentHistory_Invoice_Gross));

        shadowOf(payments).performItemClick(0);
        UserInvoice invoice = start(UserInvoice.class, shadowOf(main).getNextStartedActivity());
        assertEquals("1", text(invoice, R.id.Invoice_Number));
        assertEquals("Ann", text(invoice, R.id.CustomerName));
        assertEquals("ann@example.com", text(invoice, R.id.CustomerEmail));
        assertTrue(text(invoice, R.id.grossamount).startsWith("11.5 "));

        invoice.findViewById(R.id.SendtoEmail).performClick();
        idle();
        File pdf = new File(Environment.getExternalStorageDirectory(), "1.pdf");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "1.jpg").length() > 0);
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").substring(0, 4));
        Intent chooser = shadowOf(invoice).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(cafe + " Payment Invoice : 1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.fromFile(pdf), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** A payment as the cashier (CashierPerUserDetails) writes it, with tax 10% and service 5%. */
    private void payment(int n, String customer, double net, String orders) {
        Map<String, Object> payment = new HashMap<>();
        payment.put("Date", "15-Mar-2024");
        payment.put("Net", net);
        payment.put("Tax", net / 10);
        payment.put("ServiceCharge", net / 20);
        payment.put("Gross", net * 1.15);
        payment.put("OrderNumbers", orders);
        payment.put("CashierName", "Owner");
        payment.put("CasherID", "cashier");
        payment.put("CustomerID", customer);
        db().child(cafe + "/Payments/" + n).updateChildren(payment);
        idle();
    }
}

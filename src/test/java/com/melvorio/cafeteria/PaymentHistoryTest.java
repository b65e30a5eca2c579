/*
 * Checks that the payment history page lists only the signed-in customer's payments, and that
 * tapping a row opens that payment's invoice with the customer's details. It also checks that
 * sending the invoice writes an image and a PDF to external storage and offers the PDF to a mail
 * app through a chooser. setUp creates the owner first and then Ann, so Ann is the signed-in user
 * when the screens start. It writes one payment for each of them, so the row count shows that the
 * list filters by CustomerID. payment writes records straight into the database, and open screens
 * receive them through their listeners once idle runs.
 */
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

import androidx.fragment.app.Fragment;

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

    /**
     * A new cafe per test instance keeps payments written by other tests, in the same process-wide
     * database tree, out of this list.
     */
    private final String cafe = TestSupport.newCafe();
    private String uid;

    @Before
    public void setUp() {
        String owner = TestSupport.startAsOwner(cafe, "Owner");
        uid = TestSupport.signUpCustomer(cafe, "Ann");
        // Payment 1 belongs to Ann and payment 2 to the owner, so only the first may appear in
        // Ann's history.
        payment(1, uid, 10, "3, ");
        payment(2, owner, 20, "4, ");
    }

    @Test
    public void paymentHistoryListsOwnPaymentsAndTheInvoiceIsSentAsPdf() throws Exception {
        NavDrawerMain main = TestSupport.mainScreen();
        ListView payments = TestSupport.open(main, R.id.nav_PaymentHistory).getView().findViewById(R.id.PaymentListView);
        // The owner's payment 2 must be left out, which leaves exactly one row.
        assertEquals(1, payments.getAdapter().getCount());
        assertEquals("3, ", rowText(payments, 0, R.id.ListPaymentHistory_Orders));
        // The gross is written as 10 * 1.15 by payment and shows as 11.5.
        assertEquals("11.5", rowText(payments, 0, R.id.ListPaymentHistory_Invoice_Gross));

        shadowOf(payments).performItemClick(0);
        // The intent the list fired is handed to the invoice screen, so it opens on the payment
        // that was tapped.
        UserInvoice invoice = start(UserInvoice.class, shadowOf(main).getNextStartedActivity());
        // The invoice number is the payment's key under Payments, here 1.
        assertEquals("1", text(invoice, R.id.Invoice_Number));
        assertEquals("Ann", text(invoice, R.id.CustomerName));
        assertEquals("ann@example.com", text(invoice, R.id.CustomerEmail));
        // USD is the currency symbol that ownerCafe stores in ExtraCharges.
        assertEquals("11.5 USD", text(invoice, R.id.grossamount));

        invoice.findViewById(R.id.SendtoEmail).performClick();
        // Runs the posted work behind the click, which writes the files and starts the chooser,
        // before anything is checked.
        idle();
        File pdf = new File(Environment.getExternalStorageDirectory(), "1.pdf");
        // Both files are named after the invoice number; the image only has to be non-empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "1.jpg").length() > 0);
        // ISO-8859-1 turns each byte into one char, so the first four chars are the PDF file's
        // header bytes.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").substring(0, 4));
        Intent chooser = shadowOf(invoice).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real mail intent in its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The subject is the cafe name followed by the invoice number.
        assertEquals(cafe + " Payment Invoice : 1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The PDF goes to the mail app through the app's FileProvider, readable by it.
        assertEquals(Uri.parse("content://com.melvorio.cafeteria.fileprovider/invoices/1.pdf"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The ClipData item carries the same URI as EXTRA_STREAM, which lets the read grant flag
        // reach the stream the mail app opens.
        assertEquals(mail.getParcelableExtra(Intent.EXTRA_STREAM), mail.getClipData().getItemAt(0).getUri());
    }

    @Test
    public void theHistoryKeepsOneRowPerPaymentAfterTheScreenTurns() {
        NavDrawerMain main = TestSupport.mainScreen();
        Fragment page = TestSupport.open(main, R.id.nav_PaymentHistory);
        // Recreating the activity stands in for turning the screen; the page was taken before
        // this.
        main.recreate();
        idle();
        payment(3, uid, 30, "5, ");
        // Payments 1 and 3 belong to Ann, so there must be two rows and no row may be repeated.
        assertEquals(2, ((ListView) page.getView().findViewById(R.id.PaymentListView)).getAdapter().getCount());
    }

    /** A payment as the cashier (CashierPerUserDetails) writes it, with tax 10% and service 5%. */
    private void payment(int n, String customer, double net, String orders) {
        // Tax is net / 10 and service is net / 20, and gross is net * 1.15; for net 20 that gives
        // tax 2, service 1 and gross 20 * 1.15.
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
        // updateChildren merges these fields under Payments/n, and idle delivers the change to
        // listening screens.
        db().child(cafe + "/Payments/" + n).updateChildren(payment);
        idle();
    }
}

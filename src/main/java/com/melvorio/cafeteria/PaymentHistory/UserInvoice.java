/*
 * Shows an invoice built from intent extras, with the cafe logo and currency symbol read from the
 * cafe's ExtraCharges node by two value listeners. The amount labels are set in onCreate with a
 * placeholder symbol and set again when the symbol arrives. layoutToImage captures the invoice
 * layout as a JPEG named after the invoice number in external storage. imageToPDF then puts that
 * image on one PDF page of the same base name and opens an email chooser with the PDF attached
 * through a FileProvider Uri. invoiceFile builds both paths, and onDestroy removes both listeners.
 */
package com.melvorio.cafeteria.PaymentHistory;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserInvoice extends AppCompatActivity {

    private TextView mCafeName;
    private TextView mInvoiceNumber;
    private TextView mOrderTotal;
    private TextView mNet;
    private TextView mTax;
    private TextView mServiceCharge;
    private TextView mGross;
    private TextView mCashierName;
    private TextView mInvoiceDate;
    private TextView mInvoiceFor;
    private TextView mOrderNumbers;
    private TextView mUserEmail;
    private TextView mUserMobile;
    private TextView mUserLocation;

    private Button sendto;

    private String CafeName;
    private String InvoiceNumber;
    private String OrderNumbers;
    private String Net;
    private String Tax;
    private String ServiceCharge;
    private String Gross;
    private String CashierName;
    private String InvoiceFor;
    private String InvoiceDate;
    private String UserEmail;
    private String UserMobile;
    private String UserLocation;

    private ImageView mPreview;


    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Reassigned in onCreate to the cafe's ExtraCharges node; onDestroy removes listeners through
     * this same field.
     */
    DatabaseReference ExtraChargesRef = database.getReference();
    private ValueEventListener ExtraChargesListener,CurrencySymbolListener;
    private String CafeLogo;
    /**
     * Starts as a single space, so the first labels read "amount" followed by two spaces until the
     * symbol arrives.
     */
    public String XCurrencySymbol = " ";


    String getReferance;
    String dirpath;

    private LinearLayout invoiceLayout;
    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_invoice);

        mPreview = findViewById(R.id.RestLogo);

        // The cafe name saved at login picks the subtree that holds ExtraCharges.
        getReferance = LoginActivity.getDefaults("CafeName", getApplicationContext());
        ExtraChargesRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        ExtraChargesListener = ExtraChargesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // An empty URL is changed to "0", a non-empty path that Picasso accepts but cannot
                // load, so the error drawable is shown.
                CafeLogo = dataSnapshot.child("CafeLogoUrl").getValue().toString();
                if (CafeLogo.equals("")) {
                    CafeLogo = "0";
                }
                //To Populate Picture
                Picasso.get().
                        load(CafeLogo).
                        centerCrop().
                        resize(2000, 1500).
                        placeholder(R.drawable.your_logo_here).
                        error(R.drawable.your_logo_here).
                        into(mPreview);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // The symbol arrives asynchronously, after the amount labels set later in onCreate, so they
        // are set again with it. Without a symbol they keep the single space.
        CurrencySymbolListener = ExtraChargesRef.child("CurrencySymbol").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Catches a missing symbol (null value) and any amount extra that is null, since
                // Double.valueOf(null) throws NullPointerException; the labels then stay as they
                // were.
                try
                {
                    XCurrencySymbol = dataSnapshot.getValue().toString();
                    // Double.valueOf normalises the text: "10" shows as "10.0" and "12.50" as
                    // "12.5".
                    mOrderTotal.setText(Double.valueOf(Net)+" "+XCurrencySymbol);
                    mNet.setText(Double.valueOf(Net)+" "+XCurrencySymbol);
                    mTax.setText(Double.valueOf(Tax)+" "+XCurrencySymbol);
                    mServiceCharge.setText(Double.valueOf(ServiceCharge)+" "+XCurrencySymbol);
                    mGross.setText(Double.valueOf(Gross)+" "+XCurrencySymbol);
                }catch (NullPointerException mNullPointerException){ }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }
        });


        mCafeName = findViewById(R.id.ResName);
        mInvoiceNumber = findViewById(R.id.Invoice_Number);
        mOrderNumbers = findViewById(R.id.Orders);
        mOrderTotal = findViewById(R.id.Invoice_Total);
        mNet = findViewById(R.id.netamount);
        mTax = findViewById(R.id.taxamout);
        mServiceCharge = findViewById(R.id.serviceamount);
        mGross = findViewById(R.id.grossamount);
        mCashierName = findViewById(R.id.CashierName);
        mInvoiceFor = findViewById(R.id.CustomerName);
        mInvoiceDate = findViewById(R.id.Invoice_Date);
        mUserEmail = findViewById(R.id.CustomerEmail);
        mUserMobile = findViewById(R.id.CustomerMobile);
        mUserLocation = findViewById(R.id.CustomerLocation);
        sendto = findViewById(R.id.SendtoEmail);

        // Without extras, every string field stays null.
        if (getIntent().getExtras() != null) {

            CafeName = getIntent().getStringExtra("CafeName");
            InvoiceNumber = getIntent().getStringExtra("InvoiceNumber");
            OrderNumbers = getIntent().getStringExtra("OrderNumbers");
            Net = getIntent().getStringExtra("Net");
            Tax = getIntent().getStringExtra("Tax");
            ServiceCharge = getIntent().getStringExtra("ServiceCharge");
            Gross = getIntent().getStringExtra("Gross");
            CashierName = getIntent().getStringExtra("CashierName");
            InvoiceFor = getIntent().getStringExtra("InvoiceFor");
            InvoiceDate = getIntent().getStringExtra("InvoiceDate");
            UserEmail = getIntent().getStringExtra("mUserEmail");
            UserMobile = getIntent().getStringExtra("mUserMobile");
            UserLocation = getIntent().getStringExtra("mUserLocation");

        }
        Log.v("customer", "extras" + CafeName + InvoiceNumber + Net + Tax + ServiceCharge + CashierName + InvoiceFor + InvoiceDate);

        mCafeName.setText(CafeName);
        mInvoiceNumber.setText(InvoiceNumber);
        mOrderNumbers.setText(OrderNumbers);
        // The order total label shows the Net amount.
        mOrderTotal.setText(Double.valueOf(Net)+" "+XCurrencySymbol);
        mNet.setText(Double.valueOf(Net)+" "+XCurrencySymbol);
        mTax.setText(Double.valueOf(Tax)+" "+XCurrencySymbol);
        mServiceCharge.setText(Double.valueOf(ServiceCharge)+" "+XCurrencySymbol);
        mGross.setText(Double.valueOf(Gross)+" "+XCurrencySymbol);
        mCashierName.setText(CashierName);
        mInvoiceFor.setText(InvoiceFor);
        mInvoiceDate.setText(InvoiceDate);
        mUserEmail.setText(UserEmail);
        mUserLocation.setText(UserLocation);
        mUserMobile.setText(UserMobile);

        invoiceLayout = findViewById(R.id.relative);
    }

    public void layoutToImage(View view) {
        // The send button is hidden, and nothing in this class shows it again.
        sendto.setVisibility(View.GONE);

        Toast.makeText(this, "Started", Toast.LENGTH_SHORT).show();

        // Builds the drawing cache and takes its bitmap of the layout as currently drawn; the
        // bitmap is compressed to JPEG at quality 100 in memory, then written to the file.
        invoiceLayout.setDrawingCacheEnabled(true);
        invoiceLayout.buildDrawingCache();
        Bitmap bitmap = invoiceLayout.getDrawingCache();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        try {
            // Throws IOException when the invoice number leads outside the storage directory; the
            // catch below shows a toast.
            imageFile = invoiceFile(".jpg");
            Toast.makeText(this, "" + imageFile, Toast.LENGTH_SHORT).show();
            imageFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(imageFile);
            fo.write(bytes.toByteArray());

            // imageToPDF reads the JPEG back by path, so it must run after the bytes are written.
            imageToPDF();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "End!", Toast.LENGTH_SHORT).show();
        }

    }

    public void imageToPDF() {
        Log.v("Inside Imagepdf", "pdf");
        try {


            // A default Document uses an A4 page with 36-point margins.
            Document document = new Document();

            //Location to save
            File pdfFile = invoiceFile(".pdf");

            PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();
            Image image = Image.getInstance(invoiceFile(".jpg").getPath());
            // scalePercent takes a percentage, so this is the usable width divided by the image
            // width, times 100: 595 − 36 − 36 = 523 points for a 1046-pixel-wide image gives 50%.
            float scaler = ((document.getPageSize().getWidth() - document.leftMargin()
                    - document.rightMargin() - 0) / image.getWidth())
                    * 100; // 0 means you have no indentation. If you have any, change it.
            image.scalePercent(scaler);
            image.setAlignment(Image.MIDDLE | Image.TEXTWRAP);


            document.add(image);

            // Closing writes out the PDF, which must happen before the file is checked and
            // attached.
            document.close();
            Toast.makeText(UserInvoice.this, "PDF Generated successfully!..", Toast.LENGTH_SHORT).show();

            Log.v("StartIntent", "newmail");
            // SENDTO with a mailto: Uri offers only apps that handle email addresses.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{UserEmail});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, CafeName + " Payment Invoice : " + InvoiceNumber);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Thank You for your Payment" + "\n Your Invoice No." + InvoiceNumber + " Attached.");
            // Resolves the same path the PDF was just written to.
            File file = invoiceFile(".pdf");
            if (file.exists() && file.canRead()) {
                // The authority must match a FileProvider declared for the app, and the file must
                // lie in a path that provider serves.
                Uri uri = FileProvider.getUriForFile(this, "com.melvorio.cafeteria.fileprovider", file);
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // A SENDTO intent does not pass the stream's grant on by itself: the Uri goes in its ClipData.
                emailIntent.setClipData(ClipData.newRawUri("", uri));
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            } else {
                Toast.makeText(this, "Attachment Error", Toast.LENGTH_SHORT).show();
                // If the PDF cannot be read, the activity closes.
                finish();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The file is the invoice number plus the extension in the external storage root; a null
     * number gives "null.jpg".
     */
    private File invoiceFile(String extension) throws IOException {
        File base = Environment.getExternalStorageDirectory();
        File file = new File(base, InvoiceNumber + extension);
        String basePath = base.getCanonicalPath() + File.separator;
        // Comparing canonical paths catches names that resolve elsewhere: an invoice number "../x"
        // resolves to the parent of the storage root and throws.
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid invoice number");
        }
        return file;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are removed so later updates no longer write into this activity's views.
        ExtraChargesRef.removeEventListener(ExtraChargesListener);
        // A new child reference to the same path finds the listener that was added there.
        ExtraChargesRef.child("CurrencySymbol").removeEventListener(CurrencySymbolListener);
    }

    @Override
    public Intent getParentActivityIntent() {
        Intent intent = null;
        // The source extra holds a fully qualified class name, such as the one TabOrderHistory
        // sends.
        String source = getIntent().getStringExtra("ParentClassSource");
        try {
            intent = new Intent(this, Class.forName(source));
        } catch (ClassNotFoundException e) {
            // If the class cannot be found, the method returns null.
            e.printStackTrace();
        }
        return intent;
    }
}

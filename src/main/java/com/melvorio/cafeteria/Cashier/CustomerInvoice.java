/*
 * Shows one customer invoice and emails it as a PDF. The amounts and names come from Intent
 * extras. The currency symbol and logo URL come from the cafe's ExtraCharges node in Firebase,
 * which also redraws the amounts when it reports. When layoutToImage is called, it snapshots the
 * invoice layout to a JPEG in external storage and calls imageToPDF. That method wraps the JPEG
 * into a PDF and offers it to email apps through a FileProvider Uri. InvoiceNumber names both
 * files, so both methods depend on it staying the same between the two steps.
 */
package com.melvorio.cafeteria.Cashier;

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

public class CustomerInvoice extends AppCompatActivity {
    private ImageView mPreview;
    private LinearLayout invoiceLayout;
    private TextView mCafeName;
    private TextView mInvoiceNumber;
    private TextView mOrderNumbers;
    private TextView mOrderTotal;
    private TextView mNet;
    private TextView mTax;
    private TextView mServiceCharge;
    private TextView mGross;
    private TextView mCashierName ;
    private TextView mInvoiceFor;
    private TextView mInvoiceDate;
    private TextView mUserEmail;
    private TextView mUserMobile;
    private TextView mUserLocation;
    private String CafeName;
    private String CafeLogo;
    private String InvoiceNumber;
    private String OrderNumbers;
    private String Net;
    private String Tax;
    private String ServiceCharge;
    private String Gross;
    private String CashierName;
    private String InvoiceDate;
    private String InvoiceFor;
    private Button sendto;
    private String UserEmail;
    private String UserMobile;
    private String UserLocation;
    private File imageFile;
    String getReferance;

    String dirpath;
    FirebaseDatabase database;

    /**
     * Starts as a single space, so an amount set in onCreate before the symbol arrives reads e.g.
     * "12.5" followed by two spaces.
     */
    public String XCurrencySymbol= " ";

    DatabaseReference ExtraChargesRef;
    private ValueEventListener ExtraChargesListener;

    {
        // Runs when the activity is constructed, before onCreate. onCreate replaces this root
        // reference with the ExtraCharges child, and that child is the one onDestroy detaches
        // from.
        database= FirebaseDatabase.getInstance();

        ExtraChargesRef=database.getReference(); }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_invoice);
        mPreview = findViewById(R.id.RestLogo);

        // The stored cafe name is the top-level database child for this cafe. It also prefixes the
        // window title.
        getReferance=LoginActivity.getDefaults("CafeName",getApplicationContext());

        setTitle(getReferance+" Customer Invoice");


        ExtraChargesRef=FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        // Firebase reports the current value and then every later change. Each report rewrites the
        // amount texts from the extras parsed in onCreate, together with the latest symbol.
        ExtraChargesListener = ExtraChargesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot SnapExtraCharges) {

                // The node must hold both CurrencySymbol and CafeLogoUrl, because a missing child
                // yields null from getValue and the toString call throws.
                XCurrencySymbol=SnapExtraCharges.child("CurrencySymbol").getValue().toString();
                // onCreate set the amounts before the symbol arrived, so they are set again with it.
                mOrderTotal.setText(Double.valueOf(Net)+" "+XCurrencySymbol );
                mNet.setText(Double.valueOf(Net)+" "+XCurrencySymbol);
                mTax.setText(Double.valueOf(Tax)+" "+XCurrencySymbol);
                mServiceCharge.setText(Double.valueOf(ServiceCharge)+" "+XCurrencySymbol);
                mGross.setText(Double.valueOf(Gross)+" "+XCurrencySymbol);
                CafeLogo=SnapExtraCharges.child("CafeLogoUrl").getValue().toString();

                // Picasso rejects an empty path, so a non-empty string is passed instead. It fails
                // to load, and the error drawable is shown in its place.
                if (CafeLogo.equals("")){
                    CafeLogo="0";
                }
                // Picasso requires a resize before centerCrop. The logo is cropped to fill a 2500
                // by 1500 target.
                Picasso.get().load(CafeLogo).centerCrop().resize(2500, 1500).placeholder(R.drawable.your_logo_here).error(R.drawable.your_logo_here).into(mPreview );
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });



        mCafeName = findViewById(R.id.ResName) ;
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



        // Without extras every invoice field stays null. Double.valueOf(Net) further down would
        // then throw, so the caller must supply Net, Tax, ServiceCharge and Gross.
        if (getIntent().getExtras() != null ) {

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
            // These three keys carry an "m" prefix, unlike the others, so the sender must use
            // exactly these names.
            UserEmail = getIntent().getStringExtra("mUserEmail");
            UserMobile = getIntent().getStringExtra("mUserMobile");
            UserLocation = getIntent().getStringExtra("mUserLocation");


        }
        Log.v("customer","extras"+CafeName+InvoiceNumber+Net+Tax+ServiceCharge+CashierName+InvoiceFor+InvoiceDate);

        mCafeName.setText(CafeName);
        mInvoiceNumber.setText(InvoiceNumber);
        mOrderNumbers.setText(OrderNumbers);
        // Parsing normalises the text, e.g. "12.50" shows as 12.5. Text that is not a number
        // throws NumberFormatException here.
        mOrderTotal.setText(Double.valueOf(Net)+" "+XCurrencySymbol );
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


        // This is the view that layoutToImage captures, so everything inside it ends up in the
        // emailed picture.
        invoiceLayout =findViewById(R.id.relative);
    }



    /**
     * Takes a View parameter so it can serve as a click handler. The send button is hidden first
     * so it does not appear in the snapshot.
     */
    public void layoutToImage(View view) {

        sendto.setVisibility(View.GONE);

        Toast.makeText(this, "Started", Toast.LENGTH_SHORT).show();

        // The drawing cache holds a bitmap of the layout as it is currently drawn, which is what
        // gets compressed below.
        invoiceLayout.setDrawingCacheEnabled(true);
        invoiceLayout.buildDrawingCache();
        //get view as bitmap
        Bitmap bitmap = invoiceLayout.getDrawingCache();
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 100 keeps the JPEG as sharp as possible, since it is the only source for the
        // PDF.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // imageToPDF rebuilds this same path from InvoiceNumber, so the two paths must stay
        // identical.
        imageFile = new File(Environment.getExternalStorageDirectory() + File.separator +InvoiceNumber +".jpg");
        try {
            imageFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(imageFile);
            fo.write(bytes.toByteArray());
            // Called only after the JPEG bytes are written. An IOException skips it and shows the
            // "End!" toast instead.
            imageToPDF();
        }
        catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "End!", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Reads the JPEG written by layoutToImage. It writes a one-page PDF beside it under the same
     * invoice number, then starts an email chooser addressed to UserEmail.
     */
    public void imageToPDF() {


        Log.v("Inside Imagepdf","pdf");


        try {
            Document document = new Document();
            String storagePath = Environment.getExternalStorageDirectory().toString();
            PdfWriter.getInstance(document, new FileOutputStream(storagePath + "/"+InvoiceNumber+".pdf"));

            document.open();
            Image img = Image.getInstance(Environment.getExternalStorageDirectory() + File.separator +InvoiceNumber +".jpg");
            // Gives the percentage that makes the image fill the usable page width. On iText's
            // default A4 page (595 pt wide, 36 pt margins) the usable width is 523, so a 1046 px
            // wide image gets 523 / 1046 * 100 = 50.
            float scaler = ((document.getPageSize().getWidth() - document.leftMargin()
                    - document.rightMargin() - 0) / img.getWidth()) * 100; // 0 means no indentation
            img.scalePercent(scaler);
            img.setAlignment(Image.ALIGN_CENTER | Image.ALIGN_TOP);
            document.add(img);
            // Closing the document flushes the PDF to disk. The existence check below relies on
            // this having happened.
            document.close();


            Log.v("StartIntent","newmail");

             Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")); // only email apps should handle this
            // EXTRA_EMAIL takes an array of addresses, here just the customer's.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{UserEmail});
            intent.putExtra(Intent.EXTRA_SUBJECT, CafeName + " Payment Invoice : " +InvoiceNumber );
            intent.putExtra(Intent.EXTRA_TEXT, "Thank You for your Payment" +
                    "\n" + " Your Invoice No." +InvoiceNumber +" Attached.");
            File root = Environment.getExternalStorageDirectory();
            File filelocation = new File(root, "/" + InvoiceNumber +".pdf");
            // If the PDF is missing or unreadable, no email is offered and the activity closes.
            if (!filelocation.exists() || !filelocation.canRead()) {
                Toast.makeText(this, "Attachment Error", Toast.LENGTH_SHORT).show();
                finish();
            }
            else{
            // The authority must match a FileProvider declared for the app, and the file must lie
            // in a path that provider shares, or this call throws.
            Uri pathattach = FileProvider.getUriForFile(this, "com.melvorio.cafeteria.fileprovider", filelocation);
            intent.putExtra(Intent.EXTRA_STREAM, pathattach);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A SENDTO intent does not pass the stream's grant on by itself: the Uri goes in its ClipData.
            intent.setClipData(ClipData.newRawUri("", pathattach));
            startActivity(Intent.createChooser(intent, "Send email..."));
        }
        } catch (Exception e) {
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the listener added in onCreate. Without it, later database changes would keep
        // updating this finished activity's views.
        ExtraChargesRef.removeEventListener(ExtraChargesListener);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
    }
}

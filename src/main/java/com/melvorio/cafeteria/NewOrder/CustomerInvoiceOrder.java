/*
 * Displays a customer invoice taken from Intent extras and exports it for sharing. onCreate fills
 * the views from the extras and loads the cafe's currency symbol and logo from the ExtraCharges
 * node in Firebase. It also requests storage permissions and reveals the share button once they
 * are held. layoutToImage captures the invoice layout as a JPEG named after the invoice number in
 * external storage, and prints the earlier copy if one exists. imageToPDF then reads that JPEG
 * back by path, wraps it in a one-page PDF and opens an email chooser with the PDF attached, after
 * which the activity closes.
 */
package com.melvorio.cafeteria.NewOrder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.print.PrintHelper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfWriter;
import com.melvorio.cafeteria.ArrayAdapters.ArrayAdapterTwoOrderItems;
import com.melvorio.cafeteria.ArrayLists.ArrayListTwoOrderItems;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.R;
import com.melvorio.cafeteria.Tools.ExpandedListView;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CustomerInvoiceOrder extends AppCompatActivity {
    private String CafeName;
    private String InvoiceNumber;
    private ArrayList<ArrayListTwoOrderItems> OrderNumbers;
    private String UserEmail;
    private String Net;
    private String Tax;
    private String ServiceCharge;
    private String Gross;
    private String CashierName;
    private String InvoiceFor;
    private String InvoiceDate;
    private String UserLocation;
    private String UserMobile;
    private TextView mCafeName;
    private TextView mInvoiceNumber;
    private TextView mNet;
    private TextView mTax;
    private TextView mServiceCharge;
    private TextView mGross;
    private TextView mCashierName;
    private TextView mInvoiceFor;
    private TextView mInvoiceDate;
    private TextView mUserLocation;
    private TextView mUserEmail;
    private TextView mUserMobile;
    private ExpandedListView mOrderNumbers;
    private TextView mOrderTotal;
    private Button sendto;
    private ArrayAdapterTwoOrderItems arrayAdapter;
    String getReferance;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference ExtraChargesRef = database.getReference();
    /**
     * Holds a single space until the ExtraCharges snapshot arrives, then whatever CurrencySymbol
     * contains.
     */
    public String XCurrencySymbol = " ";
    private String CafeLogo;
    private ImageView mPreview;

    /**
     * Request code for the API 28 and up permission request; the older branch uses 1, and
     * onRequestPermissionsResult checks neither.
     */
    private static final int REQUEST = 112;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Set to the activity itself in the constructor; used as the Context for permission checks and
     * cast back to Activity to request them.
     */
    private Context mContext;
    private File f;
    private Bitmap myBitmap;

    private com.itextpdf.text.Image img;
    private LinearLayout relativeLayout;
    String dirpath;

    public CustomerInvoiceOrder() {
        mContext=this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_invoice_order);
        mPreview = findViewById(R.id.RestLogo);
        getReferance=LoginActivity.getDefaults("CafeName", getApplicationContext());

        setTitle(getReferance+" Customer Invoice");

        // Listens for every change to the cafe's ExtraCharges node, so the logo reloads whenever
        // that node is edited. Both CurrencySymbol and CafeLogoUrl must exist: a missing child
        // gives a null value and toString throws.
        ExtraChargesRef = FirebaseDatabase.getInstance().getReference().child(getReferance).child("ExtraCharges");
        ExtraChargesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                XCurrencySymbol = dataSnapshot.child("CurrencySymbol").getValue().toString();

                CafeLogo=dataSnapshot.child("CafeLogoUrl").getValue().toString();
                // Picasso rejects an empty path, so a blank URL is replaced with a non-empty one;
                // a load that fails shows the error drawable, the same default logo as the
                // placeholder.
                if(CafeLogo.equals("")){
                    CafeLogo="0";
                }
                // In Picasso, centerCrop needs a target size, which resize supplies; the image is
                // scaled to fill 2500 by 1500 and the overflow is cut off.
                Picasso.get().load(CafeLogo).centerCrop()
                        .resize(2500, 1500)
                        .placeholder(R.drawable.your_logo_here)
                        .error(R.drawable.your_logo_here)
                        .into(mPreview);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        mCafeName=findViewById(R.id.ResName);
        mInvoiceNumber=findViewById(R.id.Invoice_Number);
        mOrderNumbers=findViewById(R.id.ListOrders);
        mNet=findViewById(R.id.netamount);
        mTax=findViewById(R.id.taxamout);
        mServiceCharge=findViewById(R.id.serviceamount);
        mGross=findViewById(R.id.grossamount);

        mCashierName=findViewById(R.id.CashierName);
        mInvoiceFor=findViewById(R.id.CustomerName);
        mInvoiceDate=findViewById(R.id.Invoice_Date);
        mUserLocation=findViewById(R.id.CustomerLocation);

        sendto=findViewById(R.id.SendtoEmail);
        OrderNumbers=new ArrayList<ArrayListTwoOrderItems>();
        Bundle extras = getIntent().getExtras();
        // Without extras every value stays null, and the Double.valueOf calls below then throw.
        if (extras != null) {
            CafeName=getIntent().getStringExtra("CafeName");
            InvoiceNumber=getIntent().getStringExtra("InvoiceNumber");
            // The list elements must be Parcelable; a missing key replaces the empty list with
            // null.
            OrderNumbers=extras.getParcelableArrayList("OrderNumbers");
            Net=getIntent().getStringExtra("Net");
            Tax=getIntent().getStringExtra("Tax");
            ServiceCharge=getIntent().getStringExtra("ServiceCharge");
            Gross=getIntent().getStringExtra("Gross");

            CashierName=getIntent().getStringExtra("CashierName");
            InvoiceFor=getIntent().getStringExtra("InvoiceFor");
            InvoiceDate=getIntent().getStringExtra("InvoiceDate");
            UserLocation=getIntent().getStringExtra("mUserLocation");
        }//bundle close

        Log.v("customer","extras"+CafeName+InvoiceNumber+Net+Tax+ServiceCharge+CashierName+InvoiceFor+InvoiceDate);
        mCafeName.setText(CafeName);
        mInvoiceNumber.setText(InvoiceNumber);
        arrayAdapter=new ArrayAdapterTwoOrderItems(this,OrderNumbers);
        mOrderNumbers.setAdapter(arrayAdapter);
        // Net, Tax and ServiceCharge must be numeric strings. Parsing and reprinting normalizes
        // them, so "10" shows as "10.0" and "7.50" as "7.5", while Gross is shown as received.
        mNet.setText(String.valueOf(Double.valueOf(Net)));
        mTax.setText(String.valueOf(Double.valueOf(Tax)));
        mServiceCharge.setText(String.valueOf(Double.valueOf(ServiceCharge)));
        mGross.setText(Gross);
        mCashierName.setText(CashierName);
        mInvoiceFor.setText(InvoiceFor);
        mInvoiceDate.setText(InvoiceDate);
        mUserLocation.setText(UserLocation);

        relativeLayout = findViewById(R.id.relative);
        // On API 28 and up the share button is shown when both storage permissions are already
        // held; otherwise they are requested. Below 28, write access is always requested and the
        // button is hidden. Either way onRequestPermissionsResult shows it once they are granted.
        if (Build.VERSION.SDK_INT >= 28) {
            String[] PERMISSIONS = { READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE }; // ... here, all the required permissions
            if (!hasPermissions(mContext, PERMISSIONS)) {
                ActivityCompat.requestPermissions((Activity) mContext, PERMISSIONS, REQUEST );
            }else{
                sendto.setVisibility(View.VISIBLE);

            }
        }else{
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
            sendto.setVisibility(View.INVISIBLE);
            Toast.makeText(this,"The Application Right Is Mandatory to Share the file!",Toast.LENGTH_SHORT).show();

        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permissions just asked for rather than the values in grantResults; an empty
        // grantResults means the request was interrupted, so nothing changes.
        if (grantResults.length > 0 && hasPermissions(mContext, permissions)) {
            sendto.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false at the first permission not granted. Below API 23, or with a null context or
     * list, it returns true without checking.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    public void layoutToImage(View view) {

         // If the button lies inside the captured layout, hiding it first keeps it out of the
         // image; it is not made visible again here.
         sendto.setVisibility(View.GONE);

        // capture the layout through its drawing cache
        relativeLayout.setDrawingCacheEnabled(true);
        relativeLayout.buildDrawingCache();
        Bitmap bitmap = relativeLayout.getDrawingCache();

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,100, bytes);
        f = new File(Environment.getExternalStorageDirectory() + File.separator + InvoiceNumber + ".jpg");
        // Printing happens only when a JPEG for this invoice number is already on disk, as on a
        // repeated export. It prints that earlier file, decoded before it is overwritten.
        if (f.exists()) {
            myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
            doPhotoPrint();
        }
        try {
            // createNewFile returns false for an existing file, and FileOutputStream truncates
            // that file anyway, so an earlier export is replaced. FileOutputStream writes
            // unbuffered, so the bytes reach the file before imageToPDF reads it by path.
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            imageToPDF();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Not Exported TO PDF!", Toast.LENGTH_SHORT).show();
        }

    }


    private void doPhotoPrint() {
        PrintHelper photoPrinter = new PrintHelper(getApplicationContext());
        // FIT scales the whole bitmap onto a landscape page without cropping. printBitmap hands
        // the job to the system print dialog, so the toast appears before anything is printed.
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        photoPrinter.setOrientation(PrintHelper.ORIENTATION_LANDSCAPE);
        photoPrinter.printBitmap("droids.jpg - test print", myBitmap);
        Toast.makeText(this,"Printed!",Toast.LENGTH_SHORT).show();
    }
    public void imageToPDF() {
        Log.v("Inside Imagepdf", "pdf");
        try {
            // A default iText Document is an A4 page, 595 points wide, with 36-point margins.
            Document document = new Document();
              String dirpath = Environment.getExternalStorageDirectory().toString();
            PdfWriter.getInstance(document, new FileOutputStream(dirpath + "/" + InvoiceNumber+ ".pdf"));
            document.open();
            img = com.itextpdf.text.Image.getInstance(Environment.getExternalStorageDirectory() + File.separator + InvoiceNumber + ".jpg");
            // Gives the percentage that fits the image to the printable width. For example, (595 -
            // 36 - 36) / 1046 * 100 = 50, so a 1046-pixel-wide capture is drawn at half size; a
            // narrower image is scaled up.
            float scaler = ((document.getPageSize().getWidth() - document.leftMargin()- document.rightMargin() - 0) / img.getWidth())
                    * 100;
            img.scalePercent(scaler);
            img.setAlignment(com.itextpdf.text.Image.MIDDLE | com.itextpdf.text.Image.TEXTWRAP);
            document.add(img);
            document.close();
            Log.v("StartIntent","newmail");
            // SENDTO with a bare mailto: limits the chooser to email apps; the recipients come
            // from EXTRA_EMAIL.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));

            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{UserEmail});
            intent.putExtra(Intent.EXTRA_SUBJECT, CafeName+" Payment Invoice : " +InvoiceNumber);
            intent.putExtra(Intent.EXTRA_TEXT, "Thank You for your Payment\n Your Invoice No."+InvoiceNumber+" Attached.");

            File root = Environment.getExternalStorageDirectory();
            String pathToMyAttachedFile = "/"+InvoiceNumber+".pdf";
            File file = new File(root, pathToMyAttachedFile);
            // If the PDF was not written, the activity ends here and the onBackPressed call below
            // is skipped.
            if (!file.exists() || !file.canRead()) {
                Toast.makeText(this, "Attachment Error", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // The mail app reads the PDF through the app's FileProvider, with a read grant.
            Uri uri = FileProvider.getUriForFile(this, "com.melvorio.cafeteria.fileprovider", file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A SENDTO intent does not pass the stream's grant on by itself: the Uri goes in its ClipData.
            intent.setClipData(ClipData.newRawUri("", uri));
            startActivity(Intent.createChooser(intent, "Send email..."));


        } catch (Exception e) {

        }
        // Runs after the chooser is started and also after any exception, which the catch above
        // ignores, so the activity closes either way.
        onBackPressed();
    }
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
    }
}

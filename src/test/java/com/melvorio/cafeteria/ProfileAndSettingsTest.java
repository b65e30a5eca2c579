/*
 * Drives the profile screen and the cafe settings screen, both reached from drawer entries, and
 * checks what they write to the database and to the sign-in account. setUp signs in the owner of a
 * fresh cafe and starts the main screen. screen picks a drawer entry, checks which activity the
 * main screen asked to start, and then builds that activity itself. signIn signs out and back in
 * with a given password to show which password the account now holds. The picture test fakes the
 * gallery through the content resolver shadow, so the scaled copy can be written and read back
 * during the upload.
 */
package com.melvorio.cafeteria;

import static com.melvorio.cafeteria.TestSupport.db;
import static com.melvorio.cafeteria.TestSupport.idle;
import static com.melvorio.cafeteria.TestSupport.press;
import static com.melvorio.cafeteria.TestSupport.read;
import static com.melvorio.cafeteria.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Switch;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The profile screen and the cafe's settings, both opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndSettingsTest {

    /**
     * A cafe of its own per test, because the database tree is shared across the whole process.
     */
    private final String cafe = TestSupport.newCafe();
    private String uid;
    private NavDrawerMain main;

    @Before
    public void setUp() {
        // The owner is also the signed-in user, with the password "secret1" that signUp gives
        // every account.
        uid = TestSupport.startAsOwner(cafe, "Owner");
        main = TestSupport.mainScreen();
    }

    @Test
    public void profileSaveWritesAChangedMobileAndKeepsThePasswordWhenLeftEmpty() {
        // Opening the profile through the drawer means it loads the signed-in owner's record, so
        // the name field shows "Owner".
        Activity profile = screen(R.id.nav_Profile, UserProfile.class);
        assertEquals("Owner", field(profile, R.id.Username).getText().toString());
        field(profile, R.id.UserMobile).setText("0511111111");
        profile.findViewById(R.id.UserSave).performClick();
        idle();
        // A successful save closes the screen.
        assertTrue(profile.isFinishing());
        DataSnapshot user = read(cafe + "/Users/" + uid);
        assertEquals("0511111111", user.child("Mobile").getValue());
        assertEquals("Owner", user.child("Name").getValue());
        // The password field was left empty, so the old password "secret1" must still work.
        assertTrue(signIn("secret1").isSuccessful());
    }

    @Test
    public void profileSaveChangesThePassword() {
        Activity profile = screen(R.id.nav_Profile, UserProfile.class);
        field(profile, R.id.UserPassword).setText("secret2");
        profile.findViewById(R.id.UserSave).performClick();
        idle();
        // This toast shows that the password branch of the save ran.
        assertEquals("User Password updated !", ShadowToast.getTextOfLatestToast());
        assertTrue(signIn("secret2").isSuccessful());
    }

    @Test
    public void aPictureReturnedOnlyAsACroppedBitmapIsUploaded() {
        // The app saves a scaled copy to the gallery, which needs this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity profile = screen(R.id.nav_Profile, UserProfile.class);
        // The gallery the scaled copy is saved to: its first new entry, written and read back.
        ShadowContentResolver gallery = shadowOf(profile.getContentResolver());
        // With the insert counter set, the gallery's first insert is expected to come back as the
        // URI built below.
        gallery.setNextDatabaseIdForInserts(0);
        Uri copy = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Bytes the app writes to the copy are caught here, and the supplier below replays them,
        // so reading the copy back yields what was written.
        gallery.registerOutputStream(copy, bytes);
        gallery.registerInputStreamSupplier(copy, () -> new ByteArrayInputStream(bytes.toByteArray()));

        profile.findViewById(R.id.ProfileImage).performClick();
        // The result holds only a 600 by 600 Bitmap under "data" and no Uri, which is the case
        // this test covers.
        Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
        // The result goes back to the very intent the profile started for its result.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        idle();
        assertEquals("Upload Done!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsSaveKeepsAnEmptyTaxAndTheCurrencyShowsOnTheCart() {
        // Tax is stored as the string "7" before the screen opens, so the screen loads that value.
        db().child(cafe + "/ExtraCharges/Tax").setValue("7");
        Activity settings = screen(R.id.nav_Settings, Settings.class);
        EditText tax = field(settings, R.id.Tax);
        assertEquals("7", tax.getText().toString());
        // Statistics, the cashier and the owner's figures read them with Integer.valueOf.
        assertEquals(InputType.TYPE_CLASS_NUMBER, tax.getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER, field(settings, R.id.ServiceCharge).getInputType());

        // Emptying the field must not overwrite the stored tax, as the "7" read later shows.
        tax.setText("");
        field(settings, R.id.ServiceCharge).setText("5");
        field(settings, R.id.Currency_Symbol).setText("EUR");
        ((Switch) settings.findViewById(R.id.Manage_Stock)).setChecked(true);
        // press finds the button by the text of the save string.
        press(settings, R.string.save);
        idle();
        assertTrue(settings.isFinishing());
        DataSnapshot charges = read(cafe + "/ExtraCharges");
        assertEquals("7", charges.child("Tax").getValue());
        assertEquals("5", charges.child("ServiceCharge").getValue());
        assertEquals("EUR", charges.child("CurrencySymbol").getValue());
        // The switch that was turned on is stored as "T"; RemoveKitchen was left alone and reads
        // "F".
        assertEquals("T", charges.child("ManageStock").getValue());
        assertEquals("F", charges.child("RemoveKitchen").getValue());

        TestSupport.cartLine(cafe, uid, "0", "Tea", 2.5);
        // The cart total on the main screen shows 2.5 followed by the newly saved symbol EUR.
        assertEquals("2.5 EUR", text(main, R.id.Total_of_Cart));
    }

    /** Chooses a drawer entry that opens an activity, and starts that activity. */
    private Activity screen(int entry, Class<? extends Activity> type) {
        // These entries start activities, so the fragment that open returns is not needed.
        TestSupport.open(main, entry);
        assertEquals(type.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A new instance is built without an intent; the started intent is only checked for its
        // class.
        return TestSupport.start(type, null);
    }

    /**
     * The generic findViewById infers EditText from the return type.
     */
    private static EditText field(Activity screen, int id) {
        return screen.findViewById(id);
    }

    private static Task<AuthResult> signIn(String password) {
        // The e-mail has to be read before signOut, because getCurrentUser returns null after it.
        String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        FirebaseAuth.getInstance().signOut();
        Task<AuthResult> task = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password);
        // Runs the sign-in listeners, so the task is finished when the caller checks isSuccessful;
        // on success that user is signed in again.
        idle();
        return task;
    }
}

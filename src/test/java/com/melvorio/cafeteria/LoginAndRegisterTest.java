/*
 * Drives the sign-in, registration and language screens under Robolectric and checks what users
 * see and what gets stored: field errors, toasts, database rows, stored defaults and the next
 * activity started. Each test gets its own cafe name and email, and `setUp` calls
 * `TestSupport.reset` before every test. Several tests seed accounts or cafes first, then call
 * `reset` again before building the screen under test. `registerForm` fills the parts of the
 * register form every test shares, and `assertMainScreenWithTaskCleared` checks how the main
 * screen is opened.
 */
package com.melvorio.cafeteria;

import static com.melvorio.cafeteria.TestSupport.context;
import static com.melvorio.cafeteria.TestSupport.idle;
import static com.melvorio.cafeteria.TestSupport.read;
import static com.melvorio.cafeteria.TestSupport.start;
import static com.melvorio.cafeteria.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.melvorio.cafeteria.LoginAndRegister.LoginActivity;
import com.melvorio.cafeteria.LoginAndRegister.Register;
import com.melvorio.cafeteria.LoginAndRegister.Splash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.UUID;

/** Sign in, both ways to register, and the language chosen on StartUp. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndRegisterTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own cafe key.
     */
    private final String cafe = TestSupport.newCafe();
    /**
     * The random UUID keeps any two tests from creating an account with the same address.
     */
    private final String email = "ann-" + UUID.randomUUID() + "@example.com";

    @Before
    public void setUp() {
        // Runs before every test; some tests call it a second time after seeding data and before
        // driving a screen.
        TestSupport.reset();
    }

    @Test
    public void logInFindsTheUsersCafeAndOpensTheMainScreen() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        // Idled before `getUid` is read, so the account creation above has run and its id is the
        // one the customer row is stored under.
        idle();
        TestSupport.customer(cafe, FirebaseAuth.getInstance().getUid(), "Ann");
        // The account and its customer row exist; the login screen is then built from the reset
        // state, as for a returning user.
        TestSupport.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        type(login, R.id.email, email);
        login.findViewById(R.id.email_sign_in_button).performClick();
        // With no password the form stops at the field error and makes no sign-in attempt.
        assertEquals("Required.", ((EditText) login.findViewById(R.id.password)).getError());
        type(login, R.id.password, "wrong1");
        login.findViewById(R.id.email_sign_in_button).performClick();
        idle();
        // A wrong password gives a toast and starts nothing.
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.password, "secret1");
        login.findViewById(R.id.email_sign_in_button).performClick();
        idle();
        // Only a correct password leads on, and the stored "CafeName" then equals the cafe whose
        // Users node holds this account's uid.
        assertMainScreenWithTaskCleared(shadowOf(login).getNextStartedActivity());
        assertEquals(cafe, LoginActivity.getDefaults("CafeName", context()));
    }

    @Test
    public void anAccountInNoCafeIsSignedOutAgain() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        TestSupport.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, email);
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.email_sign_in_button).performClick();
        idle();
        // Here the account has valid credentials but no row in any cafe.
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        // The sign-in is undone: no user stays signed in after the cafe lookup fails.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void registerANewCafeAsOwner() {
        Register register = registerForm();
        // `createNew` switches the form to founding a cafe, which shows the `newCafeName` field.
        register.findViewById(R.id.createNew).performClick();
        type(register, R.id.newCafeName, "My Cafe");
        register.findViewById(R.id.email_register).performClick();
        // A name with a space is refused with this error, before any account is made.
        assertEquals("No Space Please!.", ((EditText) register.findViewById(R.id.newCafeName)).getError());

        // The generated cafe key has no spaces or forbidden characters, so it passes.
        type(register, R.id.newCafeName, cafe);
        register.findViewById(R.id.email_register).performClick();
        idle();
        assertMainScreenWithTaskCleared(shadowOf(register).getNextStartedActivity());
        DataSnapshot owner = read(cafe + "/Users/" + FirebaseAuth.getInstance().getUid());
        assertEquals("Owner", owner.child("Type").getValue());
        // Every right the owner gets is "T"; the message names the failing right.
        for (DataSnapshot right : owner.child("Rights").getChildren()) {
            assertEquals(right.getKey(), "T", right.getValue());
        }
        // The owner row holds exactly ten rights.
        assertEquals(10, owner.child("Rights").getChildrenCount());
        assertEquals("T", read(cafe + "/Active").getValue());
        // A new cafe starts active, with "USD" as its currency symbol.
        assertEquals("USD", read(cafe + "/ExtraCharges/CurrencySymbol").getValue());
        assertEquals(cafe, LoginActivity.getDefaults("CafeName", context()));
        // The display name comes from the username field `registerForm` filled.
        assertEquals("Ann", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
    }

    @Test
    public void registerAsAUserOfAnExistingCafe() {
        // An existing cafe for the new user to join.
        TestSupport.ownerCafe(cafe, TestSupport.signUp("owner"));
        TestSupport.reset();
        Register register = registerForm();
        // `selectCafeteria` switches to joining an existing cafe; the idle lets the cafe spinner
        // fill.
        register.findViewById(R.id.selectCafeteria).performClick();
        idle();

        register.findViewById(R.id.email_register).performClick();
        idle();
        // Registering before a cafe is picked shows this text and creates no account.
        assertNotNull(TestSupport.withText(register.getWindow().getDecorView(), "Please Select Cafeteria!"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        Spinner cafes = register.findViewById(R.id.cafeteria_name);
        // The spinner position is found by the cafe's name in its adapter.
        cafes.setSelection(((ArrayAdapter<String>) cafes.getAdapter()).getPosition(cafe));
        idle();
        register.findViewById(R.id.email_register).performClick();
        idle();
        assertMainScreenWithTaskCleared(shadowOf(register).getNextStartedActivity());
        DataSnapshot user = read(cafe + "/Users/" + FirebaseAuth.getInstance().getUid());
        assertEquals("User", user.child("Type").getValue());
        // Location comes from `registerForm`'s "Hall 2".
        assertEquals("Hall 2", user.child("Location").getValue());
        // A joining user gets the Customer right but not the Cashier right.
        assertEquals("T", user.child("Rights/Customer").getValue());
        assertEquals("F", user.child("Rights/Cashier").getValue());
        assertEquals(cafe, LoginActivity.getDefaults("CafeName", context()));
    }

    @Test
    public void aCafeNameThatIsTakenOrNoDatabaseKeyIsRefusedBeforeAnAccountIsMade() {
        TestSupport.ownerCafe(cafe, TestSupport.signUp("owner"));
        TestSupport.reset();
        Register register = registerForm();
        register.findViewById(R.id.createNew).performClick();
        EditText name = register.findViewById(R.id.newCafeName);
        type(register, R.id.newCafeName, cafe);
        register.findViewById(R.id.email_register).performClick();
        // A name equal to an existing cafe's key is refused.
        assertEquals("Cafe Name Already Taken!.", name.getError());
        type(register, R.id.newCafeName, "Cafe.1");
        register.findViewById(R.id.email_register).performClick();
        // These characters cannot appear in Realtime Database keys, so such a name is refused as
        // well.
        assertEquals("No . # $ [ ] / Please!.", name.getError());
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Only the owner's row is under Users: neither refused name wrote anything.
        assertEquals(1, read(cafe + "/Users").getChildrenCount());
    }

    @Test
    public void aRefusedWriteShowsItsErrorAndNotTheMainScreen() {
        TestSupport.ownerCafe(cafe, TestSupport.signUp("owner"));
        TestSupport.reset();
        // Writes under this cafe's Users are refused, so joining cannot store the user row.
        FirebaseDatabase.denyWrites(cafe + "/Users");
        Register register = registerForm();
        register.findViewById(R.id.selectCafeteria).performClick();
        Spinner cafes = register.findViewById(R.id.cafeteria_name);
        cafes.setSelection(((ArrayAdapter<String>) cafes.getAdapter()).getPosition(cafe));
        idle();
        register.findViewById(R.id.email_register).performClick();
        idle();
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
        // After the failed write no user stays signed in.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        TestSupport.reset();
        String newCafe = TestSupport.newCafe();
        // The second half refuses writes to a new cafe's whole path, so founding it fails.
        FirebaseDatabase.denyWrites(newCafe);
        register = registerForm();
        // A fresh address, so this registration does not use the first attempt's email.
        type(register, R.id.email, "bob-" + UUID.randomUUID() + "@example.com");
        register.findViewById(R.id.createNew).performClick();
        type(register, R.id.newCafeName, newCafe);
        register.findViewById(R.id.email_register).performClick();
        idle();
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(register).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void aLanguageChosenOnStartUpIsSavedAndAppliedByTheLoginScreen() {
        // A language is already stored.
        LoginActivity.setDefaults("UserLang", "en", context());
        StartUp startUp = start(StartUp.class, null);
        // StartUp still waits for a choice: nothing starts until the spinner changes.
        assertNull(shadowOf(startUp).getNextStartedActivity());

        ((Spinner) startUp.findViewById(R.id.LangSpinner)).setSelection(1);
        // Position 1 stores "ar" and moves on to the login screen.
        idle();
        assertEquals("ar", LoginActivity.getDefaults("UserLang", context()));
        Intent next = shadowOf(startUp).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is built with the intent StartUp sent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The stored language is applied to the login screen's resources.
        assertEquals("ar", login.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The button text comes from the Arabic resources.
        assertEquals("تسجيل الدخول", ((Button) login.findViewById(R.id.email_sign_in_button)).getText().toString());

        startUp = start(StartUp.class, null);
        ((Spinner) startUp.findViewById(R.id.LangSpinner)).setSelection(0);
        idle();
        login = Robolectric.buildActivity(LoginActivity.class, shadowOf(startUp).getNextStartedActivity()).setup().get();
        assertEquals("Sign In", ((Button) login.findViewById(R.id.email_sign_in_button)).getText().toString());
    }

    @Test
    public void aLaterStartWhileSignedInShowsTheMainScreenInTheStoredLanguage() {
        TestSupport.ownerCafe(cafe, TestSupport.signUp("owner"));
        // The user is signed in and Arabic is stored, and StartUp is skipped.
        LoginActivity.setDefaults("UserLang", "ar", context());
        Splash splash = start(Splash.class, null);
        // Advances the main looper clock 1600 ms, so the splash's delayed start has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        NavDrawerMain main = start(NavDrawerMain.class, shadowOf(splash).getNextStartedActivity());
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The drawer title is from the Arabic resources, so the stored language also holds when
        // StartUp is skipped.
        assertEquals("القائمة", drawer.findItem(R.id.nav_Menu).getTitle().toString());
    }

    /**
     * Fills email, password, username and location and ticks the terms box. Choosing a mode, a
     * cafe or a cafe name is left to each test.
     */
    private Register registerForm() {
        Register register = start(Register.class, null);
        type(register, R.id.email, email);
        type(register, R.id.password, "secret1");
        type(register, R.id.username, "Ann");
        type(register, R.id.location, "Hall 2");
        ((CheckBox) register.findViewById(R.id.tosCheckBox)).setChecked(true);
        return register;
    }

    /**
     * Fails with a `NullPointerException` rather than an assertion message if nothing was started.
     */
    private static void assertMainScreenWithTaskCleared(Intent next) {
        assertEquals(NavDrawerMain.class.getName(), next.getComponent().getClassName());
        // Masking keeps only these two flags, so other flags on the intent don't matter; both must
        // be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}

/*
 * Checks the Service.Utils helpers against known inputs: the 14-digit timestamp, phone-number
 * normalising and the Base64 password. It also checks that MyStepperAdapter gives a pager three
 * steps, each with the same title, and that the pager shows the first step's view.
 */
package com.melvorio.cafeteria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.melvorio.cafeteria.Service.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** The public helpers: Service.Utils and the stepper adapter. */
@RunWith(RobolectricTestRunner.class)
public class PublicHelpersTest {

    @Test
    public void utilsGiveTheTimestampPhoneNumberAndPassword() throws Exception {
        // The timestamp has no milliseconds, so its parsed time is a whole second; the lower bound
        // is rounded down to the second to match.
        long before = System.currentTimeMillis() / 1000 * 1000;
        String timestamp = Utils.getTimestamp();
        long at = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(timestamp).getTime();
        assertEquals(14, timestamp.length());
        assertTrue(at >= before && at <= System.currentTimeMillis());

        // A leading 0 becomes 254, and a leading + is dropped; a 13-digit number and an empty
        // string come back unchanged.
        assertEquals("254712345678", Utils.sanitizePhoneNumber("0712345678"));
        assertEquals("254712345678", Utils.sanitizePhoneNumber("+254712345678"));
        assertEquals("0712345678901", Utils.sanitizePhoneNumber("0712345678901"));
        assertEquals("", Utils.sanitizePhoneNumber(""));

        String password = Utils.getPassword("174379", "passkey", "20240102030405");
        // The password decodes to the short code, the passkey and the timestamp joined in that
        // order, and NO_WRAP keeps line breaks out of it.
        assertEquals("174379passkey20240102030405", new String(Base64.decode(password, Base64.NO_WRAP)));
        assertTrue(!password.contains("\n"));
    }

    @Test
    public void theStepperAdapterHandsThreeTitledStepsToItsPager() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setId(R.id.fragment_container);
        // The pager carries the fragment_container id inside a real activity, so the fragment
        // manager can attach pages to it.
        activity.setContentView(pager);
        MyStepperAdapter adapter = new MyStepperAdapter(activity.getSupportFragmentManager(), activity);
        pager.setAdapter(adapter);
        // Lets the fragment manager attach the first page before the checks.
        TestSupport.idle();

        assertEquals(3, adapter.getCount());
        assertTrue(adapter.createStep(0) instanceof StepFragment1);
        assertTrue(adapter.createStep(1) instanceof StepFragment2);
        // Steps 0 and 2 are both StepFragment1; only step 1 is StepFragment2.
        assertTrue(adapter.createStep(2) instanceof StepFragment1);
        for (int i = 0; i < 3; i++) {
            assertEquals(activity.getString(R.string.tab_text_1), adapter.getViewModel(i).getTitle());
            assertEquals(activity.getString(R.string.tab_text_1), adapter.getPageTitle(i));
        }
        // The first page has been attached and has created its view.
        assertNotNull(activity.getSupportFragmentManager().getFragments().get(0).getView());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof StepFragment1);
    }
}

/*
 * Static helpers that build request values: a local timestamp, a normalised phone number and a
 * Base64 password made from a short code, a pass key and a timestamp.
 */
package com.melvorio.cafeteria.Service;

import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    public static String getTimestamp() {
        // Fourteen digits from year down to second, on a 24-hour clock in the device's time zone.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }

    /**
     * A null argument throws. Otherwise a leading 0 on a number under 11 characters becomes 254,
     * so "0712345678" becomes "254712345678", and a 13-character number starting with + loses the
     * +.
     */
    public static String sanitizePhoneNumber(String phoneNumber) {
        if (phoneNumber.equals("")) {
            return "";
        }
        if (phoneNumber.length() < 11 & phoneNumber.startsWith("0")) {
            phoneNumber = phoneNumber.replaceFirst("^0", "254");
        }
        if (phoneNumber.length() == 13 && phoneNumber.startsWith("+")){
            phoneNumber = phoneNumber.replaceFirst("^\\+", "");
        }
        return phoneNumber;
    }

    /**
     * Joins the three strings with no separator and Base64-encodes their platform-default bytes
     * without line breaks, so "A", "B" and "C" give "QUJD".
     */
    public static String getPassword(String businessShortCode, String passKey, String timestamp){
        String password = businessShortCode + passKey + timestamp;
        return Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
    }


}

package org.oblarex.blacklist.Handlers;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Class to provide methods to convert and parse phonenumbers
 */
public class PhoneHelper {
    private static PhoneHelper phoneHelper = null;

    private static Context mContext = null;
    private static String countryCode;

    /**
     * Get a instance of the PhoneHelper
     * @param context in which context you want to get a instance ?
     * @return PhoneHelper instance
     */
    public static synchronized PhoneHelper getInstance(Context context) {
        // A different context builds a new instance, which re-reads the SIM country into the
        // static countryCode shared by every caller.
        if (phoneHelper == null || !context.equals(mContext)) {
            phoneHelper = new PhoneHelper(context);
        }
        return phoneHelper;
    }

    /**
     * PhoneHelper constructor
     * @param context Context to be used
     */
    private PhoneHelper(Context context) {
        mContext = context;
        // Get the users country code to handle the phone numbers in international format later
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // ISO country of the SIM, in lower case. It is the default region for numbers written
        // without a country prefix.
        countryCode = tm.getSimCountryIso();
    }

    /**
     * Method to convert a phone number to your current country in international format so you can
     * compare an number from your contacts to a number from the address bar of a sms app
     * @param phone Phonenumber to parse in international code
     * @return Parsed number in international format
     */
    public String getInternational(String phone) {
        String phoneString = phone;
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber countryNumber;
        try {
            // The region is upper-cased, e.g. "de" becomes "DE", to match the region codes the
            // library uses.
            countryNumber = phoneUtil.parse(phoneString, countryCode.toUpperCase());
            // Only valid numbers are rewritten to E.164, which has the form +<country
            // code><national number> with no spaces. Invalid or unparseable input keeps its
            // original text.
            if (phoneUtil.isValidNumber(countryNumber)) {
                phoneString = phoneUtil.format(countryNumber, PhoneNumberUtil.PhoneNumberFormat.E164);
            }
        } catch (NumberParseException npe) {

        }
        return phoneString.replaceAll("[^\\p{L}0-9]+", "");
    }
}

package ir.evvavo.PIQOlibrary.Identitylibrary;

import android.text.TextUtils;

public class PhoneNormalizer {



    /**
     * The function normalize the input phone number to an specific standard
     *
     * @param phone phone number should be converted to a standard format
     * @return converted phone number
     */
    protected static String normalizePhone(String phone) {
        // Returns an 11-digit number starting with 09, or an empty string otherwise. For example,
        // 9121234567 and 00989121234567 both become 09121234567. A leading '+' fails the digit
        // check.
        if (TextUtils.isDigitsOnly(phone)) {
            if (phone.length() == 10 && phone.subSequence(0, 1).equals("9")) {
                phone = "0" + phone;
            } else if (phone.length() == 11 && phone.subSequence(0, 2).equals("09"))
                return phone;
            else if (phone.length() == 14 && phone.subSequence(0, 5).equals("00989")) {
                phone = phone.subSequence(4, phone.length()).toString();
                phone = "0" + phone;
            } else
                return "";
        } else
            return "";

        return phone;
    }

}

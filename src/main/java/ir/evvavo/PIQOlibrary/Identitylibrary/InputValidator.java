package ir.evvavo.PIQOlibrary.Identitylibrary;

import android.util.Patterns;

import java.util.regex.Pattern;

public class InputValidator {

    // Matches 11 digits grouped 4-3-4, optionally separated by '-' or '.'
    private static final Pattern PHONE_PATTERN = Pattern.compile("\\b\\d{4}[-.]?\\d{3}[-.]?\\d{4}\\b");

    /**
     * Validates an input id for user account.
     *
     * @param id user account to get checked
     * @param validateAs the type of verification user account id
     * @return Returns true if phone number or email has a valid format
     */
    public static boolean isValid(String id, ValidationType validateAs) {
        if (validateAs == ValidationType.PHONE_NUMBER) {
            // The whole string must match. For example, 0912-123-4567, 0912.123-4567 and
            // 09121234567 pass, and +989121234567 fails. No leading 09 is required.
            return PHONE_PATTERN.matcher(id).matches();
        } else if (validateAs == ValidationType.EMAIL_ADDRESS) {
            return Patterns.EMAIL_ADDRESS.matcher(id).matches();
        }

        // Any other type, including null, is rejected.
        return false;
    }


    /**
     * Defines which type of user account id should be checked.
     */
    public enum ValidationType {
        /**
         * this type checks a phone number
         */
        PHONE_NUMBER,
        /**
         * this type checks an email address
         */
        EMAIL_ADDRESS
    }
}

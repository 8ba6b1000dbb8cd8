/*
 * Converts digit strings between ASCII digits and Persian digits one character at a time, leaving
 * any character without a mapping unchanged. Both toPersian methods use the same per-character
 * mapping, which also turns "?" into the Arabic question mark. toLatinDigits maps only the ten
 * Persian digits back, so a converted question mark stays as it is.
 */
package ir.evvavo.PIQOlibrary.Identitylibrary;

public class PersianDigitConverter {

    public static String toPersianDigitsText(String n){
        String output = "";
        // Each one-character substring is looked up and appended. An empty input returns "" and a
        // null input throws NullPointerException at n.length(). For example, "12?" becomes "۱۲؟".
        for (int i = 0; i < n.length(); i++) {
            String c = n.substring(i, i + 1);
            output += toPersianDigit(c);
        }

        return output;
    }

    public static String toPersianDigits(String n) {
        String output = "";

        for (int i = 0; i < n.length(); i++) {
            String c = n.substring(i, i + 1);
            output += toPersianDigit(c);
        }

        return output;
    }

    public static String toLatinDigits(String n) {
        String output = "";

        for (int i = 0; i < n.length(); i++) {
            String c = n.substring(i, i + 1);
            output += toLatinDigit(c);
        }

        return output;
    }

    private static String toPersianDigit(String n) {
        switch (n) {
            case "0":
                return "۰";
            case "1":
                return "۱";
            case "2":
                return "۲";
            case "3":
                return "۳";
            case "4":
                return "۴";
            case "5":
                return "۵";
            case "6":
                return "۶";
            case "7":
                return "۷";
            case "8":
                return "۸";
            case "9":
                return "۹";
            case "?":
                return "؟";
            // Letters, spaces, colons and any other non-digit character pass through unchanged, so
            // formatted text such as "01:35" keeps its separators.
            default:
                return n;
        }
    }

    private static String toLatinDigit(String n) {
        switch (n) {
            case "۰":
                return "0";
            case "۱":
                return "1";
            case "۲":
                return "2";
            case "۳":
                return "3";
            case "۴":
                return "4";
            case "۵":
                return "5";
            case "۶":
                return "6";
            case "۷":
                return "7";
            case "۸":
                return "8";
            case "۹":
                return "9";
        }
        return n;
    }
}

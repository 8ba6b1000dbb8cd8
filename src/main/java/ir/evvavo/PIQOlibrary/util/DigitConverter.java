package ir.evvavo.PIQOlibrary.util;

import ir.evvavo.PIQOlibrary.Identitylibrary.PersianDigitConverter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The digit conversions of PersianDigitConverter, plus the grouping used to show prices.
 */
public class DigitConverter extends PersianDigitConverter {

    /**
     * Groups thousands with commas in Latin digits, e.g. 1250000 becomes "1,250,000".
     */
    public static String formatNumber(int number) {
        return new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US)).format(number);
    }
}

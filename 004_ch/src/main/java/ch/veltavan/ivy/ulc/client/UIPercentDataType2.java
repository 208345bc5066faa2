/*
 * Converts between percent strings and Double values with a locale-bound percent NumberFormat that
 * postInitializeState creates. Parsing retries with a trailing percent sign, then rejects input
 * with more fraction digits than getFractionalDigits allows. Formatting prints exactly that many
 * fraction digits. convertToObject sends conversion through ValidationUtils. postInitializeState
 * must run before any conversion, because the format is null until then.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.ValidationUtils;
import ch.veltavan.util.annotation.FeaturePatch;

import com.solvozo.base.client.datatype.DataTypeConversionException;
import com.solvozo.base.client.datatype.UIPercentDataType;
import com.solvozo.base.shared.ErrorCodes;
import com.solvozo.base.shared.ErrorObject;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JComponent;

/**
 * Client counterpart for percent numbers.
 */
@FeaturePatch(description="Add 'Feel' of ivy validation framework")
public class UIPercentDataType2 extends UIPercentDataType implements IYDataType
{

    /**
     * Used for both parsing and formatting, and built from the widget locale and the fractional
     * digit count.
     */
    private NumberFormat fPercentFormat;

    public UIPercentDataType2()
    {
    }

    protected void postInitializeState()
    {
        super.postInitializeState();
        fPercentFormat = NumberFormat.getPercentInstance(getLocale());
        int fractionalDigits = getFractionalDigits();
        // Setting both minimum and maximum fixes the digit count; with 2 digits, 0.5 formats as
        // 50.00% where the locale uses a dot.
        fPercentFormat.setMaximumFractionDigits(fractionalDigits);
        fPercentFormat.setMinimumFractionDigits(fractionalDigits);
    }

    /**
     * Null and anything that is not a Number give an empty string, and a number gets the same text
     * whether or not forEditing is set.
     */
    public String convertToString(Object object, boolean forEditing)
    {
        String result = "";
        if (object == null)
        {
            return result;
        }
        if (object instanceof Number)
        {
            result = convertToEditString(object);
            return result;
        }
        return result;
    }

    public String convertToEditString(Object object)
    {
        return fPercentFormat.format(object);
    }

    public Object doStringToObjectConversion(String newString, Object previousValue)
            throws DataTypeConversionException
    {

        // Empty input means no value rather than a format error.
        if (newString == null || newString.length() == 0)
        {
            return null;
        }

        // A single non-digit character such as "-" or "%" also yields null instead of an error.
        if (newString.length() == 1 && !Character.isDigit(newString.charAt(0)))
        {
            return null;
        }

        Number number = null;
        Exception formatException = null;

        try
        {
            number = fPercentFormat.parse(newString);
        }
        catch (ParseException e)
        {
            formatException = e;
            // Try again to see if client-side did take the percent out
            try
            {
                // The percent format needs its suffix, so "50" fails the first parse and "50%"
                // then gives 0.5.
                number = fPercentFormat.parse(newString + "%");
            }
            catch (ParseException ex)
            {
                formatException = ex;
            }
        }

        // Null here means both parses failed, and the last ParseException becomes the cause.
        if (number == null)
        {
            throw new DataTypeConversionException("format error", formatException, new ErrorObject(
                    ErrorCodes.ERROR_CODE_BAD_DOUBLE_FORMAT, newString));
        }

        if (fPercentFormat instanceof DecimalFormat)
        {
            DecimalFormat dec = (DecimalFormat) fPercentFormat;
            validateMaxFraction(dec, newString);
        }

        return new Double(number.doubleValue());
    }

    /**
     * Every character after the first decimal separator moves the index on, but only digits are
     * checked against the limit. With 2 allowed digits, "12.345%" fails on the 5 at index 2, while
     * "12.34%" passes.
     */
    private void validateMaxFraction(DecimalFormat dec, String newString) throws DataTypeConversionException
    {
        char decimalSeparator =
                dec.getDecimalFormatSymbols().getDecimalSeparator();

        int decimalSeparatorIndex = newString.indexOf(decimalSeparator);
        if (decimalSeparatorIndex >= 0)
        {
            String substring = newString.substring(decimalSeparatorIndex + 1);
            for (int i=0; i<substring.length(); i++)
            {
                char charAt = substring.charAt(i);
                if (charAt <= '9' && charAt >= '0')
                {
                    if (i < getFractionalDigits())
                    {
                        continue;
                    }
                    // not allowed, number of digits after decimal separator
                    // is more than allowed
                    throw new DataTypeConversionException("format error", null, new ErrorObject(
                            ErrorCodes.ERROR_CODE_BAD_DOUBLE_FORMAT, newString));
                }
            }
        }
    }

    public Object convertToObject(JComponent widget, String newString, Object previousValue)
            throws DataTypeConversionException
    {
        return ValidationUtils.doConvertToObject(this, widget, newString, previousValue);
    }
}

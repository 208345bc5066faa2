/*
 * Converts between time-of-day strings and Date values, using formats built for a chosen locale
 * and DateFormat style. updateDateFormat builds the output, editing and input formats once both
 * the formatting locale and the inherited two-digit-year start are set, and each setter runs it
 * again. Parsing tries the input formats in order and takes the first that uses up the whole
 * string. It then fills the date fields that pattern lacks with today's values. Formatting uses
 * the MEDIUM editing format or the output format, depending on forEditing.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.ValidationUtils;
import ch.veltavan.util.annotation.FeaturePatch;

import com.solvozo.base.client.datatype.DataTypeConversionException;
import com.solvozo.base.client.datatype.UIDateDataType;
import com.solvozo.base.shared.ErrorCodes;
import com.solvozo.base.shared.ErrorObject;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;

@FeaturePatch(description = "Support localization and editing format validation")
public class UITimeDataType2 extends UIDateDataType implements IYDataType
{
    private Locale fFormattingLocale = null;
    /**
     * Style given to DateFormat.getTimeInstance for the output format; it stays FULL until
     * setTimeStyle changes it.
     */
    private int fTimeStyle = DateFormat.FULL;

    private SimpleDateFormat fPreferredEditingFormat;
    private SimpleDateFormat fPreferredInputFormat;

    public UITimeDataType2()
    {
        super();
        // setting pattern to avoid anchestors default pattern:
        // see com.solvozo.base.client.datatype.UIDateDataType
        setFormatString(null);
    }

    /**
     * Does nothing until both prerequisites are set, so the setters can be called in any order.
     * Every format is non-lenient, so an out-of-range field such as minute 75 fails to parse.
     */
    protected void updateDateFormat()
    {
        if (fFormattingLocale != null && fTwoDigitYearStart != null)
        {
            fOutputDateFormat = (SimpleDateFormat) DateFormat.getTimeInstance(fTimeStyle,
                    fFormattingLocale);
            // An explicit format string replaces the style pattern of the output format only; the
            // editing and input formats keep the MEDIUM pattern.
            if (fFormatString != null)
                fOutputDateFormat.applyPattern(fFormatString);
            fOutputDateFormat.setLenient(false);
            fOutputDateFormat.set2DigitYearStart(fTwoDigitYearStart);

            fPreferredEditingFormat = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM,
                    fFormattingLocale);
            fPreferredEditingFormat.set2DigitYearStart(fTwoDigitYearStart);
            fPreferredEditingFormat.setLenient(false);

            fPreferredInputFormat = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.MEDIUM,
                    fFormattingLocale);
            fPreferredInputFormat.set2DigitYearStart(fTwoDigitYearStart);
            fPreferredInputFormat.setLenient(false);

            // The order of this list is the parse order, so the MEDIUM pattern is tried before the
            // output pattern.
            List<SimpleDateFormat> altFormats = new ArrayList<SimpleDateFormat>();
            altFormats.add(fPreferredInputFormat);
            altFormats.add(fOutputDateFormat);
            fInputDateFormats = altFormats;
        }
    }

    public void setFormattingLocale(Locale formattingLocale)
    {
        fFormattingLocale = formattingLocale;
        updateDateFormat();
    }

    public void setTimeStyle(int timeStyle)
    {
        fTimeStyle = timeStyle;
        updateDateFormat();
    }

    @Override
    public Object doStringToObjectConversion(String newString, Object previousValue)
            throws DataTypeConversionException
    {

        if (newString == null || newString.length()<=0)
        {
            return null;
        }

        ParsePosition start;
        Object theDate = null;

        int i = 0;
        SimpleDateFormat dateFormat;
        do
        {
            dateFormat = (SimpleDateFormat) fInputDateFormats.get(i);
            start = new ParsePosition(0);
            theDate = dateFormat.parse(newString, start);
            // must test if any characters are left (unscanned) in
            // newString
            if (start.getErrorIndex() > -1 || start.getIndex() < newString.length())
            {
                theDate = null;
            }
            if (theDate != null)
            {
                // The calendar of this format still holds the fields just parsed, so it is
                // completed with today's date rather than built anew.
                return getCurrentDateTime(dateFormat);
            }
            i++;
        }
        while (theDate == null && i < fInputDateFormats.size());
        // Reached only after every input format failed.
        throw new DataTypeConversionException("bad date format", null, new ErrorObject(
                ErrorCodes.ERROR_CODE_BAD_DATE_FORMAT, newString));
    }

    /**
     * Keeps the parsed time and sets year, month and day to today's values when the pattern has no
     * letter for them. "14:30:00" parsed with HH:mm:ss therefore gets today's date instead of the
     * calendar's default date. The calendar changed here belongs to dateFormat itself.
     */
    private Date getCurrentDateTime(SimpleDateFormat dateFormat)
    {
        Calendar cal = dateFormat.getCalendar();
        if (!usesPatternLetter(dateFormat, "yY"))
        {
            cal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
        }
        if (!usesPatternLetter(dateFormat, "ML"))
        {
            cal.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
        }
        if (!usesPatternLetter(dateFormat, "d"))
        {
            cal.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        }
        return cal.getTime();
    }

    /**
     * Quoted literals are removed first so that their letters don't count; for "HH:mm 'day'" the d
     * is dropped and a check for "d" returns false.
     */
    static boolean usesPatternLetter(SimpleDateFormat format, String letters)
    {
        String pattern = format.toPattern().replaceAll("'[^']*'", "");
        for (char c : letters.toCharArray())
        {
            if (pattern.indexOf(c) >= 0)
            {
                return true;
            }
        }
        return false;
    }

    public String convertToString(Object object, boolean forEditing)
    {
        // A String is returned unchanged, while null and any other non-Date become an empty
        // string.
        if (object == null || !(object instanceof Date))
        {
            if (object instanceof String)
            {
                return object.toString();
            }
            else
            {
                return "";
            }
        }

        return forEditing ? fPreferredEditingFormat.format((Date) object)
                : fOutputDateFormat.format((Date) object);
    }

    public Object convertToObject(JComponent widget, String newString, Object previousValue)
            throws DataTypeConversionException
    {
        return ValidationUtils.doConvertToObject(this, widget, newString, previousValue);
    }
}

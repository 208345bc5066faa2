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
public class UIDateTimeDataType2 extends UIDateDataType implements IYDataType
{

  private Locale fFormattingLocale = null;
  private int fDateStyle = DateFormat.FULL;
  private int fTimeStyle = DateFormat.FULL;
  private SimpleDateFormat fPreferredEditingFormat;
  /**
   * Short style input format of the formatting locale, without the four digit year extension of the editing format.
   **/
  private SimpleDateFormat fPreferredInputFormat;

  public UIDateTimeDataType2()
  {
    setFormatString(null);
  }

  protected void updateDateFormat()
  {

    // Formats are built only once both the locale and the two-digit year start are known; until
    // then this call does nothing and earlier formats stay in place.
    if (fFormattingLocale == null || fTwoDigitYearStart == null)
    {
      return;
    }

    // An explicit format string replaces the style pattern but keeps the locale's symbols.
    fOutputDateFormat = (SimpleDateFormat)DateFormat.getDateTimeInstance(fDateStyle, fTimeStyle, fFormattingLocale);

    if (fFormatString != null)
    {
      fOutputDateFormat.applyPattern(fFormatString);
    }

    fOutputDateFormat.setLenient(false); // not lenient, prevent mis-typed dates
    // Two-digit years fall into the century starting at fTwoDigitYearStart, e.g. with a start of
    // 1950 "49" reads as 2049 and "50" as 1950.
    fOutputDateFormat.set2DigitYearStart(fTwoDigitYearStart);

    fPreferredEditingFormat = (SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, fFormattingLocale);
    // The widened format is a copy of the short format and keeps its settings; the year start and
    // leniency are set on the result.
    fPreferredEditingFormat = extendTo4YearsPattern(fPreferredEditingFormat);
    fPreferredEditingFormat.set2DigitYearStart(fTwoDigitYearStart);
    fPreferredEditingFormat.setLenient(false);

    fPreferredInputFormat = (SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, fFormattingLocale);
    fPreferredInputFormat.set2DigitYearStart(fTwoDigitYearStart);
    fPreferredInputFormat.setLenient(false);

    // Order matters: the short input format is tried first, then the full output format, and the
    // first complete parse wins.
    List<SimpleDateFormat> altFormats = new java.util.ArrayList<SimpleDateFormat>();
    altFormats.add(fPreferredInputFormat);
    altFormats.add(fOutputDateFormat);
    fInputDateFormats = altFormats;
  }

  /**
   * Widens every "yy" in the pattern to "yyyy" so editing shows the full year, e.g. "dd.MM.yy
   * HH:mm" becomes "dd.MM.yyyy HH:mm". A pattern that already has "yyyy", or has no "yy", is
   * returned unchanged as the same object.
   */
  private SimpleDateFormat extendTo4YearsPattern(SimpleDateFormat format)
  {
    String pattern = format.toPattern();
    if (!pattern.contains("yyyy") && pattern.contains("yy"))
    {
      pattern = pattern.replace("yy", "yyyy");
      SimpleDateFormat widened = (SimpleDateFormat)format.clone();
      widened.applyPattern(pattern);
      return widened;
    }
    return format;
  }

  /**
   * Allows to change the locale used for formatting this entries.
   */
  public void setFormattingLocale(Locale formattingLocale)
  {
    fFormattingLocale = formattingLocale;
    // Every setter rebuilds all formats at once.
    updateDateFormat();
  }

  public void setDateStyle(int dateStyle)
  {
    fDateStyle = dateStyle;
    updateDateFormat();
  }

  public void setTimeStyle(int timeStyle)
  {
    fTimeStyle = timeStyle;
    updateDateFormat();
  }

  /**
   * Null or empty input gives null; an exception is thrown only after the last format fails.
   */
  @Override
  public Object doStringToObjectConversion(String newString, Object previousValue) throws DataTypeConversionException
  {
    Object theDate = null;

    if (newString != null && newString.length() > 0) // ignore empty values
    {
      for (int i = 0; i < fInputDateFormats.size(); i++)
      {
        SimpleDateFormat dateFormat = (SimpleDateFormat)fInputDateFormats.get(i);
        ParsePosition start = new ParsePosition(0);
        theDate = dateFormat.parse(newString, start);
        // A parse that stops before the end, e.g. "1.2.24 10:00 x", counts as a failure so the
        // next format gets a try.
        if (start.getErrorIndex() > -1 || start.getIndex() < newString.length())
        {
          // attempt to reparse date
          theDate = null; // reset theDate since the string was not parsed completely
        }
        if (theDate != null)
        {
          // To fill missing components of the date, we use the current date
          Calendar cal = dateFormat.getCalendar();
          // The calendar still holds the fields from the parse just done; year and month missing
          // from the pattern are taken from today.
          if (!UITimeDataType2.usesPatternLetter(dateFormat, "yY"))
          {
            cal.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
          }
          if (!UITimeDataType2.usesPatternLetter(dateFormat, "ML"))
          {
            cal.set(Calendar.MONTH, Calendar.getInstance().get(Calendar.MONTH));
          }
          return cal.getTime();
        }
        else if (i >= fInputDateFormats.size() - 1)
        {
          // throw exception here if the input format is the last one in the array
          throw new DataTypeConversionException("bad date format", null, new ErrorObject(
              ErrorCodes.ERROR_CODE_BAD_DATE_FORMAT, newString));
        }
      }

    }
    return null;
  }

  /**
   * Dates use the four-digit editing format while editing and the output format otherwise; strings
   * pass through, null and other types give "".
   */
  public String convertToString(Object object, boolean forEditing)
  {
    if ((object != null) && (object instanceof Date))
    {
      if (forEditing)
      {
        return fPreferredEditingFormat.format((Date)object);
      }
      else
      {
        return fOutputDateFormat.format((Date)object);
      }
    }
    else if (object instanceof String)
    {
      return object.toString();
    }
    else
    {
      return ""; // use empty string for null dates
    }
  }

  /**
   * Delegates the conversion to the ivy validation framework.
   */
  @Override
  public Object convertToObject(JComponent widget, String newString, Object previousValue)
      throws DataTypeConversionException
  {
    return ValidationUtils.doConvertToObject(this, widget, newString, previousValue);
  }

}

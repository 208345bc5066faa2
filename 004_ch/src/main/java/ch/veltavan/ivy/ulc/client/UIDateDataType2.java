/*
 * Date data type whose display, editing and accepted input formats come from a formatting locale,
 * date style and optional format string. setFormattingLocale and setDateStyle rebuild all of them
 * through updateDateFormat; display text uses the output format, edit text the locale's short
 * format with a four-digit year, and parsing tries the assembled input list. Text-to-object
 * conversion goes through ValidationUtils.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.ulc.client.validation.ValidationUtils;
import ch.veltavan.util.annotation.FeaturePatch;

import com.solvozo.base.client.datatype.DataTypeConversionException;
import com.solvozo.base.client.datatype.UIDateDataType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;

@FeaturePatch(description = "Support localization and editing format validation")
@SuppressWarnings("serial")
public class UIDateDataType2 extends UIDateDataType implements IYDataType
{

  private Locale fFormattingLocale = null;
  private int fDateStyle = DateFormat.FULL;
  private SimpleDateFormat fPreferredEditingFormat;
  private SimpleDateFormat fPreferredInputFormat;

  public UIDateDataType2()
  {
    // Clears the inherited format string so the output format follows the locale and date style
    // until a pattern is set.
    resetFormatStringOfTheSuperImplementation();
  }

  private void resetFormatStringOfTheSuperImplementation()
  {
    setFormatString(null);
  }

  /**
   * Create the input format and display format. The display format is the formatting according to formatString and
   * locale. The input format is more flexible then the display format.
   */
  protected void updateDateFormat()
  {
    // Both the locale and the inherited two-digit-year start must be present; until then nothing
    // is built here.
    if (fFormattingLocale == null || fTwoDigitYearStart == null)
    {
      return;
    }

    initOutputDateFormat();
    initPreferredEditingFormat();
    initPreferredInputFormat();

    // all formats accepted for input
    List<SimpleDateFormat> altFormats = new ArrayList<>();
    SimpleDateFormat superShortFormat = initSuperShortFormat();
    SimpleDateFormat superShortFormat4year = extendTo4YearsPattern(superShortFormat);

    // Parse order: the locale short format, the display format, then the separator-free forms with
    // two- and four-digit years, such as 010715 and 01072015 for a day-month-year locale.
    altFormats.add(fPreferredInputFormat);
    altFormats.add(fOutputDateFormat);
    altFormats.add(superShortFormat);
    altFormats.add(superShortFormat4year);
    fInputDateFormats = altFormats;
  }

  private SimpleDateFormat initSuperShortFormat()
  {
    // formatter for super short date format, like 01072015
    SimpleDateFormat simplesuperShortDateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT,
            fFormattingLocale);
    String pattern = simplesuperShortDateFormat.toPattern();
    // For a short pattern like M/d/yy this yields MM/dd/yy, and stripping dots, slashes and
    // hyphens then gives MMddyy.
    pattern = ensureTwoDigitDayAndMonth(pattern); // without separators, day and month need a fixed width
    String superShortPattern = pattern.replaceAll("(\\.)*(/)*(-)*", "");
    simplesuperShortDateFormat.applyPattern(superShortPattern);
    simplesuperShortDateFormat.set2DigitYearStart(fTwoDigitYearStart);
    // Non-lenient parsing rejects impossible dates such as 31.02 instead of rolling them over into
    // March.
    simplesuperShortDateFormat.setLenient(false);
    return simplesuperShortDateFormat;
  }

  private void initPreferredInputFormat()
  {
    // preferred input format: the locale's short date format
    fPreferredInputFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, fFormattingLocale);
    fPreferredInputFormat.set2DigitYearStart(fTwoDigitYearStart);
    fPreferredInputFormat.setLenient(false);
  }

  private void initPreferredEditingFormat()
  {
    // preferred editing format: the locale's short date format with a four-digit year
    fPreferredEditingFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, fFormattingLocale);
    fPreferredEditingFormat = extendTo4YearsPattern(fPreferredEditingFormat);
    fPreferredEditingFormat.set2DigitYearStart(fTwoDigitYearStart);
    fPreferredEditingFormat.setLenient(false);
  }

  private void initOutputDateFormat()
  {
    fOutputDateFormat = (SimpleDateFormat) DateFormat.getDateInstance(fDateStyle, fFormattingLocale);
    // An explicit format string replaces the style-based pattern but keeps the locale's symbols,
    // such as month names.
    if (fFormatString != null)
    {
      fOutputDateFormat.applyPattern(fFormatString);
    }

    fOutputDateFormat.setLenient(false);
    fOutputDateFormat.set2DigitYearStart(fTwoDigitYearStart);
  }

  public SimpleDateFormat getPreferredEditingFormat()
  {
    return fPreferredEditingFormat;
  }

  private String ensureTwoDigitDayAndMonth(String pattern)
  {
    String standardizedPattern = pattern;
    // A letter is doubled only when no doubled form exists, so d/M/yy becomes dd/MM/yy while
    // dd.MM.yy or MMM patterns stay as they are.
    if (standardizedPattern.contains("d") && !standardizedPattern.contains("dd"))
    {
      standardizedPattern = standardizedPattern.replace("d", "dd");
    }
    if (standardizedPattern.contains("M") && !standardizedPattern.contains("MM"))
    {
      standardizedPattern = standardizedPattern.replace("M", "MM");
    }
    return standardizedPattern;

  }

  private SimpleDateFormat extendTo4YearsPattern(SimpleDateFormat format)
  {
    String pattern = format.toPattern();
    // Replaces every yy, so dd.MM.yy becomes dd.MM.yyyy on a clone; a pattern already holding
    // yyyy, or without a year, comes back as the same object, so superShortFormat4year may be
    // superShortFormat itself.
    if (!pattern.contains("yyyy") && pattern.contains("yy"))
    {
      pattern = pattern.replace("yy", "yyyy");
      SimpleDateFormat widened = (SimpleDateFormat) format.clone();
      widened.applyPattern(pattern);
      return widened;
    }
    return format;
  }

  public void setFormattingLocale(Locale formattingLocale)
  {
    fFormattingLocale = formattingLocale;
    updateDateFormat();
  }

  public Locale getFormattingLocale()
  {
    return fFormattingLocale;
  }

  public void setDateStyle(int dateStyle)
  {
    fDateStyle = dateStyle;
    updateDateFormat();
  }

  @Override
  public Object doStringToObjectConversion(String newString, Object previousValue) throws DataTypeConversionException
  {
    return super.doStringToObjectConversion(newString, previousValue);
  }

  public List<Object> getAllInputDateFormats()
  {
    // Copies the input list so adding the editing format, placed last, leaves fInputDateFormats
    // unchanged.
    List<Object> acceptedFormats = new ArrayList<>(fInputDateFormats);
    acceptedFormats.add(fPreferredEditingFormat);
    return acceptedFormats;
  }

  @Override
  public String convertToString(Object object, boolean forEditing)
  {
    // Dates use the four-digit-year editing format when editing and the display format otherwise;
    // strings pass through and anything else, null included, becomes empty text. Needs the formats
    // updateDateFormat builds.
    String result = "__undefined__";
    if (object != null && object instanceof Date)
    {
      if (forEditing)
      {
        result = fPreferredEditingFormat.format((Date) object);
      }
      else
      {
        result = fOutputDateFormat.format((Date) object);
      }
    }
    else if (object instanceof String)
    {
      result = object.toString();
    }
    else
    {
      result = "";
    }
    return result;
  }

  public SimpleDateFormat getDisplayFormat()
  {
    return fOutputDateFormat;
  }

  @Override
  public Object convertToObject(JComponent comp, String newString, Object previousValue)
          throws DataTypeConversionException
  {
    return ValidationUtils.doConvertToObject(this, comp, newString, previousValue);
  }

}

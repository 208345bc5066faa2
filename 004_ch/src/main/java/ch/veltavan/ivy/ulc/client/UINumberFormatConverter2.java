/*
 * Converts between numbers and text with up to three DecimalFormat roles for a locale and format
 * type: a display format for output, an editing format without grouping for text shown while
 * editing, and an input format tried first when parsing. When the input format differs from the
 * display format, the display format is the parsing fallback. The digit and grouping setters shape
 * only the display format, and applyPattern changes both display and editing formats. getInstance
 * selects the integer or double subclass, which convert the parsed Number.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.scripting.format.NumberFormatType;
import ch.veltavan.util.annotation.FeaturePatch;

import com.solvozo.base.client.datatype.DataTypeConversionException;
import com.solvozo.base.client.datatype.IStringConverter;
import com.solvozo.base.shared.ErrorCodes;
import com.solvozo.base.shared.ErrorObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

@FeaturePatch(description = "Add 'Feel' of ivy validation framework")
public class UINumberFormatConverter2 implements IStringConverter<Number>
{

  private DecimalFormat fFormat = null;
  private DecimalFormat fPreferredEditingFormat;
  /**
   * Format tried first when parsing input; the display format serves as fallback.
   **/
  private DecimalFormat fPreferredInputFormat;
  private int fRoundingMode;

  public UINumberFormatConverter2(Locale locale, NumberFormatType type)
  {
    // fall back to the default locale
    Locale customLocale = locale;
    if (customLocale == null)
      customLocale = Locale.getDefault();

    switch (type)
    {
      case INTEGER:
        fFormat = (DecimalFormat)NumberFormat.getIntegerInstance(customLocale);
        fPreferredEditingFormat = (DecimalFormat)NumberFormat.getIntegerInstance(customLocale);
        // Input and display share one instance here and for PERCENT and CLASSIC, so display
        // settings also govern parsing and there is no fallback parse.
        fPreferredInputFormat = fFormat;
        break;
        
      case CURRENCY:
        fFormat = (DecimalFormat)NumberFormat.getCurrencyInstance(customLocale);
        fPreferredEditingFormat = (DecimalFormat)NumberFormat.getInstance(customLocale);
        // CURRENCY parses first with a plain number format shared with editing, so edited text
        // reads back. Text formatted with the currency display format still parses through the
        // fallback.
        fPreferredInputFormat = fPreferredEditingFormat;
        break;
        
      case PERCENT:
        fFormat = (DecimalFormat)NumberFormat.getPercentInstance(customLocale);
        fPreferredEditingFormat = (DecimalFormat)NumberFormat.getPercentInstance(customLocale);
        fPreferredInputFormat = fFormat;
        break;
        
      default: // CLASSIC
        fFormat = (DecimalFormat)NumberFormat.getInstance(customLocale);
        fPreferredEditingFormat = (DecimalFormat)NumberFormat.getInstance(customLocale);
        fPreferredInputFormat = fFormat;
        break;
    }
    // Grouping is turned off only for editing, so 1234567 is edited as "1234567" even if the
    // display shows grouping separators.
    fPreferredEditingFormat.setGroupingUsed(false); // TODO statt grouping false, machen wir mehr richtiges parsing
  }

  /* (non-Javadoc)
   * @see com.solvozo.base.client.datatype.IStringConverter#convertToObject(java.lang.String)
   */
  public Number convertToObject(String string) throws DataTypeConversionException
  {
    ParsePosition start = new ParsePosition(0);
    Number result = fPreferredInputFormat.parse(string, start);
    // A parse fails when an error index is set or text remains; for example, "12abc" stops at
    // index 2, before its length 5. The equals check skips reparsing when both formats are the
    // same, so only a differing input format gets a retry.
    if ((start.getErrorIndex() > -1 || start.getIndex() < string.length()) && !(fPreferredInputFormat.equals(fFormat))) 
    {
      // attempt to reparse with the display format as fallback
      start = new ParsePosition(0);
      result = fFormat.parse(string, start);
    }
    
    // This checks the last parse tried. Empty text also lands here, because parsing "" sets an
    // error index.
    if (start.getErrorIndex() > -1 || start.getIndex() < string.length()) 
    {
      throw new DataTypeConversionException("Unable to convert String: \"" + string + "\" to Number",
          new ErrorObject(ErrorCodes.ERROR_CODE_BAD_NUMBER_FORMAT, string));
    }
    return result;
  }

  /* (non-Javadoc)
   * @see com.solvozo.base.client.datatype.IStringConverter#convertToString(java.lang.Object)
   */
  public String convertToString(Number object)
  {
    return fFormat.format(object);
  }

  /* (non-Javadoc)
   * @see com.solvozo.base.client.datatype.IStringConverter#convertToEditString(java.lang.Object)
   */
  public String convertToEditString(Number object)
  {
    return fPreferredEditingFormat.format(object);
  }

  public static UINumberFormatConverter2 getInstance(boolean isInteger, Locale locale, NumberFormatType type)
  {
    // The flag comes from the data type, so an integer field always gets int range checking
    // whatever format type it uses.
    return isInteger ? new UIIntegerNumberFormatConverter2(locale, type) : new UIDoubleNumberFormatConverter2(locale,
        type);
  }

  public void setGroupingUsed(boolean useGrouping)
  {
    fFormat.setGroupingUsed(useGrouping);
  }

  public void setMaximumFractionDigits(int newValue)
  {
    fFormat.setMaximumFractionDigits(newValue);
  }

  public void setMinimumFractionDigits(int newValue)
  {
    fFormat.setMinimumFractionDigits(newValue);
  }

  public void setMaximumIntegerDigits(int newValue)
  {
    fFormat.setMaximumIntegerDigits(newValue);
  }

  public void setMinimumIntegerDigits(int newValue)
  {
    fFormat.setMinimumIntegerDigits(newValue);
  }

  public void applyPattern(String pattern, DecimalFormatSymbols symbols)
  {
    // The input format is not touched directly. It changes only through sharing: it is the display
    // format's instance for every type but CURRENCY, and the editing format's instance for
    // CURRENCY.
    fFormat.setDecimalFormatSymbols(symbols);
    fFormat.applyPattern(pattern);
    
    fPreferredEditingFormat.setDecimalFormatSymbols(symbols);
    fPreferredEditingFormat.applyPattern(pattern);
  }
  
  public void setRoundingMode(int roundingMode)
  {
    this.fRoundingMode = roundingMode;
  }

  public int getRoundingMode()
  {
    return fRoundingMode;
  }  
  
}

/*
 * Number field data type that keeps its formatting settings (symbols, digit limits, pattern,
 * bounds, format type) in fields set through plain accessors. After state initialization it builds
 * a converter chain from those settings: a locale number converter, wrapped in a range converter
 * when a bound exists, then wrapped in a fraction-digit check. Non-empty input is converted
 * through that chain; output goes back through it and, when enabled, gets back the leading zeros
 * typed in the last converted input. The setters do not rebuild the chain or the allowed
 * characters; initConverter and postInitializeState do.
 */
package ch.veltavan.ivy.ulc.client;

import ch.veltavan.ivy.scripting.format.NumberFormatType;
import ch.veltavan.ivy.ulc.client.validation.ValidationUtils;
import ch.veltavan.util.annotation.FeaturePatch;

import com.solvozo.base.client.datatype.DataTypeConversionException;
import com.solvozo.base.client.datatype.IStringConverter;
import com.solvozo.base.client.datatype.UINumberDataType;
import com.solvozo.base.client.datatype.UIRangeConverter;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.JComponent;

@FeaturePatch(description = "Add 'Feel' of ivy validation framework")
public class UINumberDataType2 extends UINumberDataType implements IYDataType
{
  /**
   * Holds the zeros typed before the first significant digit of the last non-empty input.
   * doStringToObjectConversion overwrites it and convertToString reads it, so what is displayed
   * follows the most recent parse.
   */
  private StringBuffer fLeadingZerosString = new StringBuffer();
  private boolean fDisplayAllLeadingZeros;

  private Locale fLocale;
  /**
   * Uses default-locale symbols until setLocale or setSymbols replaces the instance. The separator
   * setters below change this instance in place.
   */
  private DecimalFormatSymbols fSymbols = new DecimalFormatSymbols(Locale.getDefault());
  private int fMinFractionDigits;
  private int fMaxFractionDigits;
  private int fMinIntegerDigits;
  private int fMaxIntegerDigits;
  private boolean fGroupingUsed;
  private String fPattern;
  private Number fMin;
  private Number fMax;
  private int fRoundingMode;
  /**
   * Ordinal into NumberFormatType.values(), read by initConverter; an ordinal outside that array
   * makes initConverter throw ArrayIndexOutOfBoundsException.
   */
  private int fType;

  
  public Locale getLocale()
  {
    return fLocale;
  }
  
  public void setLocale(Locale locale)
  {
    this.fLocale = locale;
    // A null locale falls back to default-locale symbols, like the default-locale fallback in
    // UINumberFormatConverter2.
    if (locale!=null)
    {
      setSymbols(new DecimalFormatSymbols(locale));
    }
    else
    {
      setSymbols(new DecimalFormatSymbols());
    }
    
  }

  public DecimalFormatSymbols getSymbols()
  {
    return this.fSymbols;
  }
  
  public void setSymbols(DecimalFormatSymbols symbols)
  {
    this.fSymbols = symbols;
  }

  public char getDecimalSeparator()
  {
    return fSymbols.getDecimalSeparator();
  }
  
  public void setDecimalSeparator(char decimalSeparator)
  {
    fSymbols.setDecimalSeparator(decimalSeparator);
  }

  public char getGroupingSeparator()
  {
    return fSymbols.getGroupingSeparator();
  }
  
  public void setGroupingSeparator(char groupingSeparator)
  {
    fSymbols.setGroupingSeparator(groupingSeparator);
  }

  public boolean isDisplayAllLeadingZeros()
  {
    return fDisplayAllLeadingZeros;
  }

  public void setDisplayAllLeadingZeros(boolean displayAllLeadingZeros)
  {
    this.fDisplayAllLeadingZeros = displayAllLeadingZeros;
  }

  public int getMaxFractionDigits() 
  {
    return fMaxFractionDigits;
  }

  public void setMaxFractionDigits(int maxFractionDigits) 
  {
    this.fMaxFractionDigits = maxFractionDigits;
  }

  public int getMinIntegerDigits() 
  {
    return fMinIntegerDigits;
  }
  
  public void setMinIntegerDigits(int minIntegerDigits) 
  {
    this.fMinIntegerDigits = minIntegerDigits;
  }

  public int getMaxIntegerDigits() 
  {
    return fMaxIntegerDigits;
  }

  public void setMaxIntegerDigits(int maxIntegerDigits) 
  {
    this.fMaxIntegerDigits = maxIntegerDigits;
  }

  public int getMinFractionDigits() 
  {
    return fMinFractionDigits;
  }
  
  public void setMinFractionDigits(int minFractionDigits) 
  {
    this.fMinFractionDigits = minFractionDigits;
  }

  public boolean isGroupingUsed() 
  {
    return fGroupingUsed;
  }

  public void setGroupingUsed(boolean groupingUsed)
  {
    this.fGroupingUsed = groupingUsed;
  }
  
  public void setType(int typeOrdinal)
  {
    this.fType = typeOrdinal;
  }
  
  public int getType()
  {
    return fType;
  }  
  
  public String getPattern()
  {
    return fPattern;
  }
  
  public void setPattern(String pattern)
  {
    this.fPattern = pattern;
  }
  
  public Number getMax()
  {
    return fMax;
  }
  
  public void setMax(Number max)
  {
    this.fMax = max;
  }
  
  public Number getMin() 
  {
    return fMin;
  }
  
  public void setMin(Number min) 
  {
    this.fMin = min;
  }
  
  public int getRoundingMode()
  {
    return fRoundingMode;
  }
  
  public void setRoundingMode(int roundingMode)
  {
    this.fRoundingMode = roundingMode;
  }

  public Object doStringToObjectConversion(String newString, Object previousValue) throws DataTypeConversionException
  {
    // Null or empty text clears the value instead of failing, and the remembered leading zeros are
    // left unchanged.
    if ((newString != null) && (newString.length() > 0))
    {
      // Support for entering leading zeros 
      if (fDisplayAllLeadingZeros)
      {
        // Zeros are recorded before conversion, so they are kept even when the converter chain
        // throws.
        rememberLeadingZeros(newString);
      }
      return fConverter.convertToObject(newString);
    }
    return null;
  }
  
  private void rememberLeadingZeros(String newString)
  {
    String tmp = newString.trim(); // remove leading blanks
    // reset the buffer
    fLeadingZerosString.setLength(0);
    // Trace: "  -007" trims to "-007"; pos starts after the minus sign, appends one zero for each
    // '0', and stops at '7', so the buffer holds "00".
    int pos = (tmp.length() > 0 && tmp.charAt(0) == '-') ? 1 : 0; // care for negative numbers
    while ((pos < tmp.length()) && (tmp.charAt(pos) == '0'))
    {
      fLeadingZerosString.append("0");
      pos++;
    }
  }

  public String convertToString(Object object, boolean forEditing)
  {
    if (object == null)
    {
      return "";
    }
    String result;
    if (object instanceof Number)
    {
      if (!forEditing)
      {
        result = fConverter.convertToString((Number)object);
      }
      else
      {
        result = fConverter.convertToEditString((Number)object);
      }
    }
    else
    {
      // Values that are not Numbers, such as raw text, are shown through toString and still
      // receive the leading zeros.
      result = object.toString();
    }
    // Support for leading zeros display
    if (fDisplayAllLeadingZeros)
    {
      result = addLeadingZeros(result);
    }
    return result;
  }
  
  private String addLeadingZeros(String string)
  {
    String returnValue = string;
    String zeros = fLeadingZerosString.toString();
    // Zeros go after a minus sign. When the formatted text already starts with 0, one recorded
    // zero is dropped because that digit stands in for it. For example, input "007" records "00"
    // and 7 becomes "007"; input "0.5" records "0" and "0.5" stays "0.5"; "-007" gives "-007".
    if (returnValue != null && returnValue.startsWith("-"))
    {
      if (returnValue.substring(1).startsWith("0") && (zeros.length() > 0))
      {
        zeros = zeros.substring(1);
      }
      returnValue = "-" + zeros + returnValue.substring(1);
    }
    else if (returnValue != null)
    {
      if (returnValue.startsWith("0") && (zeros.length() > 0))
      {
        zeros = zeros.substring(1);
      }
      returnValue = zeros + returnValue;
    }
    return returnValue;
  }
  

  public String filterInput(String newString)
  {
    // The string is accepted unchanged only when every character is allowed; otherwise null
    // rejects all of it.
    if (hasValidCharacters(newString))
    {
        return newString;
    }
    return null;
  }

  public boolean hasValidCharacters(String s)
  {
      // An empty string passes, and a null string throws NullPointerException.
      for (int i = 0; i < s.length(); i++)
      {
          if (fValidChars.indexOf(s.charAt(i)) < 0)
              return false;
      }
      return true;
  }

  protected void postInitializeState()
  {
    // The base class initializes first, then the allowed characters and the converter are built
    // from the settings held at that moment.
    super.postInitializeState();
    initValidChars();
    initConverter();
  }
  
  public void initConverter()
  {
    IStringConverter<Number> conv = null;

    // isInteger selects the Integer or Double converter subclass, and fType selects the display
    // format kind.
    UINumberFormatConverter2 nfConv = UINumberFormatConverter2.getInstance(isInteger(), fLocale, NumberFormatType.values()[fType]);
    nfConv.setGroupingUsed(fGroupingUsed);
    // Either an integer data type or the INTEGER format type forces zero fraction digits. Integer
    // digit limits and the rounding mode are passed on only for fractional fields.
    if (isInteger() || NumberFormatType.INTEGER.ordinal() == fType)
    {
      nfConv.setMaximumFractionDigits(0);
      nfConv.setMinimumFractionDigits(0);
    }
    else
    {
      nfConv.setMaximumFractionDigits(fMaxFractionDigits);
      nfConv.setMinimumFractionDigits(fMinFractionDigits);
      
      nfConv.setMaximumIntegerDigits(fMaxIntegerDigits);      
      nfConv.setMinimumIntegerDigits(fMinIntegerDigits);
      nfConv.setRoundingMode(fRoundingMode);
    }
    // A pattern is applied after the digit settings, so the digit counts from the pattern replace
    // them, because DecimalFormat.applyPattern sets those counts.
    if (fPattern != null)
    {
      nfConv.applyPattern(fPattern, fSymbols);
    }
    conv = nfConv;
    // The fraction check added below wraps whichever converter is chosen here, so it inspects the
    // raw text before any parsing or bound check.
    if (fMin == null  && fMax == null) // do not create rangeconv if not needed
    {
      fConverter = conv;
    }
    else
    {
      // Either bound may be null here when only the other one is set.
      UIRangeConverter<Number> rConv = UIRangeConverter.getInstance(getClassType(), conv);
      rConv.setMin(fMin);
      rConv.setMax(fMax);
      fConverter = rConv;
    }
    // reject input with more fraction digits than allowed for this field
    fConverter = new UIFractionAssertConverter(fConverter, getDecimalSeparator(), getMaxFractionDigits(), isInteger());
  }

  private void initValidChars()
  {
    // XXX: move valid char calculation to server (to reflect user configured settings)
    StringBuffer buffer = new StringBuffer("0123456789 "); // allow space for numbers separation
    // Only fractional fields accept the decimal separator. Digits, space, the grouping separator,
    // the minus sign and "E" are always accepted.
    if (!isInteger())
    {
      buffer.append(getSymbols().getDecimalSeparator());
    }
    buffer.append(getSymbols().getGroupingSeparator());
    buffer.append(getSymbols().getMinusSign());
    buffer.append("E");
    // Symbols are read once here; later setLocale or separator changes do not update this set
    // until postInitializeState runs again.
    fValidChars = buffer.toString();
  }
  
  /**
   * Delegates the conversion to the ivy validation framework.
   */
  public Object convertToObject(JComponent widget, String newString, Object previousValue) throws DataTypeConversionException
  {
    return ValidationUtils.doConvertToObject(this, widget, newString, previousValue);
  }
  
}

/*
 * Holds the number format of an input widget on the server and mirrors it to the client half. Each
 * setter stores its field and sends the value at once with setStateUI, while uploadStateUI sends
 * the whole stored state on upload, so the fields must match what was sent. The constructor fixes
 * the mode once: a locale, or a pattern with its symbols.
 */
package ch.veltavan.ivy.ulc.server;

import ch.veltavan.ivy.scripting.format.NumberFormatType;

import com.solvozo.base.application.datatype.ULCAbstractDataType;
import com.solvozo.base.application.datatype.ULCAbstractErrorManager;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Numbers of a rich dialog's input widget (client: UINumberDataType2): formatted in the locale or
 * by a pattern, with digit counts, grouping and bounds; integral numbers are parsed to Integer,
 * others to Double.
 */
public class ULCNumberDataType2 extends ULCAbstractDataType
{
  private static final long serialVersionUID = 1L;

  private final Locale fLocale;
  private final String fPattern;
  private final DecimalFormatSymbols fSymbols;
  private NumberFormatType fType = NumberFormatType.DEFAULT;
  private boolean fDisplayAllLeadingZeros = true;
  private boolean fGroupingUsed = true;
  private Class<? extends Number> fClassType = Double.class;
  /**
   * -1 means not set; such digit counts are left out of the upload.
   */
  private int fMinFractionDigits = -1;
  private int fMaxFractionDigits = -1;
  private int fMinIntegerDigits = -1;
  private int fMaxIntegerDigits = -1;
  /**
   * The defaults span the whole range of double, from -Double.MAX_VALUE to Double.MAX_VALUE, and
   * are always uploaded.
   */
  private double fMin = -Double.MAX_VALUE;
  private double fMax = Double.MAX_VALUE;

  public ULCNumberDataType2(ULCAbstractErrorManager errorManager, Locale locale)
  {
    super(errorManager);
    fLocale = locale;
    // Locale mode: pattern and symbols stay null, so uploadStateUI sends only the locale.
    fPattern = null;
    fSymbols = null;
  }

  public ULCNumberDataType2(ULCAbstractErrorManager errorManager, String pattern, DecimalFormatSymbols symbols)
  {
    super(errorManager);
    // Pattern mode: the locale stays null and the symbols travel with the pattern.
    fLocale = null;
    fPattern = pattern;
    fSymbols = symbols;
  }

  public void setType(NumberFormatType type)
  {
    fType = type;
    // Sends the enum ordinal, so the client must list NumberFormatType in the same order;
    // reordering the constants changes what the client receives.
    setStateUI("type", type.ordinal());
  }

  public void setDisplayAllLeadingZeros(boolean displayAllLeadingZeros)
  {
    fDisplayAllLeadingZeros = displayAllLeadingZeros;
    setStateUI("displayAllLeadingZeros", displayAllLeadingZeros);
  }

  public void setGroupingUsed(boolean groupingUsed)
  {
    fGroupingUsed = groupingUsed;
    setStateUI("groupingUsed", groupingUsed);
  }

  /**
   * @param classType Integer for integral numbers, Double otherwise
   */
  public void setClassType(Class<? extends Number> classType)
  {
    fClassType = classType;
    // Sends a flag, not the class: Integer and Long give true, any other class, e.g. Double or
    // BigDecimal, gives false.
    setStateUI("integer", isInteger());
  }

  public void setMinFractionDigits(int minFractionDigits)
  {
    fMinFractionDigits = minFractionDigits;
    setStateUI("minFractionDigits", minFractionDigits);
  }

  public void setMaxFractionDigits(int maxFractionDigits)
  {
    fMaxFractionDigits = maxFractionDigits;
    setStateUI("maxFractionDigits", maxFractionDigits);
  }

  public void setMinIntegerDigits(int minIntegerDigits)
  {
    fMinIntegerDigits = minIntegerDigits;
    setStateUI("minIntegerDigits", minIntegerDigits);
  }

  public void setMaxIntegerDigits(int maxIntegerDigits)
  {
    fMaxIntegerDigits = maxIntegerDigits;
    setStateUI("maxIntegerDigits", maxIntegerDigits);
  }

  public void setMin(double min)
  {
    fMin = min;
    setStateUI("min", min);
  }

  public void setMax(double max)
  {
    fMax = max;
    setStateUI("max", max);
  }

  private boolean isInteger()
  {
    return Integer.class.equals(fClassType) || Long.class.equals(fClassType);
  }

  @Override
  protected void uploadStateUI()
  {
    super.uploadStateUI();
    if (fPattern != null)
    {
      setStateUI("symbols", fSymbols);
      setStateUI("pattern", fPattern);
    }
    else
    {
      setStateUI("locale", fLocale);
    }
    setStateUI("type", fType.ordinal());
    setStateUI("integer", isInteger());
    setStateUI("displayAllLeadingZeros", fDisplayAllLeadingZeros);
    setStateUI("groupingUsed", fGroupingUsed);
    // Only counts of zero or more are uploaded, e.g. with fMaxFractionDigits at 2 the client gets
    // 2, with -1 nothing.
    if (fMinFractionDigits >= 0)
    {
      setStateUI("minFractionDigits", fMinFractionDigits);
    }
    if (fMaxFractionDigits >= 0)
    {
      setStateUI("maxFractionDigits", fMaxFractionDigits);
    }
    if (fMinIntegerDigits >= 0)
    {
      setStateUI("minIntegerDigits", fMinIntegerDigits);
    }
    if (fMaxIntegerDigits >= 0)
    {
      setStateUI("maxIntegerDigits", fMaxIntegerDigits);
    }
    // The bounds are always sent, defaults included.
    setStateUI("min", fMin);
    setStateUI("max", fMax);
  }

  @Override
  protected String typeString()
  {
    return "ch.veltavan.ivy.ulc.client.UINumberDataType2";
  }
}

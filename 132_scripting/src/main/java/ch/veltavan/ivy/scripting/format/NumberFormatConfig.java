/*
 * Builds locale-aware number formatters from a configuration tree, picking the JDK NumberFormat
 * variant by the configured NumberFormatType. The getters and setters read and write the keys
 * grouping, fraction and integer. getFormatter applies those settings only for types whose
 * hasAddidionalInfo flag is set. PATTERN goes to the pattern overload and SCRIPT goes to
 * getScriptFormatter, and both return early.
 */
package ch.veltavan.ivy.scripting.format;

import ch.veltavan.anything.Anything;
import ch.veltavan.ivy.scripting.format.impl.Formatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;

public class NumberFormatConfig extends FormatConfig
{
  public static final String GROUPING = "grouping";
  public static final String FRACTION_DIGITS = "fraction";
  public static final String INTEGER_DIGITS = "integer";

  public NumberFormatConfig(Anything formatConfig)
  {
    super(formatConfig);
  }

  public NumberFormatType getType()
  {
    return getType(NumberFormatType.class, NumberFormatType.DEFAULT);
  }

  @Override
  public boolean hasType(String type)
  {
    // Names are compared ignoring case, so "currency" and "CURRENCY" both match, while a null type
    // matches nothing.
    return Arrays.stream(NumberFormatType.values()).map(NumberFormatType::name).anyMatch(name -> name.equalsIgnoreCase(type));
  }

  @Override
  public IFormatter getFormatter(Locale locale)
  {
    NumberFormat format = null;
    NumberFormatType type = getType();

    switch(type)
    {
      case INTEGER:
        format = NumberFormat.getIntegerInstance(locale);
        break;
      case CURRENCY:
        format = NumberFormat.getCurrencyInstance(locale);
        break;
      case PERCENT:
        format = NumberFormat.getPercentInstance(locale);
        break;
      case PATTERN:
        return getFormatter(getPattern(), locale);
      case SCRIPT:
        return getScriptFormatter(locale);
      default: // DEFAULT / NUMBER
        format = NumberFormat.getNumberInstance(locale);
        break;
    }
    // Only NUMBER, CURRENCY and PERCENT carry the flag, so DEFAULT and INTEGER ignore the grouping
    // and digit settings and keep the locale's defaults.
    if (type.hasAddidionalInfo())
    {
      format.setGroupingUsed(isGroupingUsed());
      int fractionDigits = getFractionDigits();
      // A negative value leaves the locale's limits in place, and that includes the -1 returned
      // when the key is absent. Setting the minimum and maximum to the same value fixes the count:
      // with 2 in an English locale, 1.5 prints as 1.50 and 1.234 as 1.23.
      if (fractionDigits >= 0)
      {
        format.setMinimumFractionDigits(fractionDigits);
        format.setMaximumFractionDigits(fractionDigits);
      }
      int minimumIntegerDigits = getMinimumIntegerDigits();
      if (minimumIntegerDigits >= 0)
      {
        format.setMinimumIntegerDigits(getMinimumIntegerDigits());
      }
    }
    return new Formatter(format);
  }

  @Override
  public IFormatter getFormatter(String pattern, Locale locale)
  {
    // The pattern controls the layout, while the grouping and decimal separator characters come
    // from the given locale.
    return new Formatter(new DecimalFormat(pattern, new DecimalFormatSymbols(locale)));
  }

  public boolean isGroupingUsed()
  {
    // Grouping defaults to on when the key is absent.
    return getConfig().get(GROUPING).asBoolean(true);
  }

  /**
   * Stores if grouping should be used
   * @param groupingUsed
   */
  public void setGroupingUsed(boolean groupingUsed)
  {
    getConfig().put(GROUPING, groupingUsed);
  }

  public int getFractionDigits()
  {
    // Returns -1 when the key is absent, which getFormatter treats as not set.
    return getConfig().get(FRACTION_DIGITS).asInt(-1);
  }

  /**
   * Set a final fraction for values
   * @param fractionDigits >=0
   */
  public void setFractionDigits(int fractionDigits)
  {
    getConfig().put(FRACTION_DIGITS, fractionDigits);
  }

  public int getMinimumIntegerDigits()
  {
    return getConfig().get(INTEGER_DIGITS).asInt(-1);
  }

  /**
   * Set a minimum length of integer digits
   * @param integerDigits >=0
   */
  public void setMinimumIntegerDigits(int integerDigits)
  {
    getConfig().put(INTEGER_DIGITS, integerDigits);
  }

}

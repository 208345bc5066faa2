/*
 * Immutable description of one CSS color custom property: its name, its resolved value, the value
 * it had in the defaults, its unresolved declaration text, and whether it is stored as separate
 * hue, saturation and lightness variables.
 */
package ch.veltavan.ivy.configuration.restricted.branding;

public class CssColor
{
  private final String color;
  private final String value;
  private final String defaultValue;
  private final String rawValue;
  private final boolean splittedHsl;

  /**
   * Keeps the default's name, default value, raw text and HSL flag; only the resolved value
   * differs.
   */
  CssColor(CssColor defaultColor, String value)
  {
    this(defaultColor.getColor(), value, defaultColor.getDefaultValue(), defaultColor.getRawValue(), defaultColor.isSplittedHsl());
  }

  public CssColor(String color, String value, String rawValue, boolean splittedHsl)
  {
    this(color, value, value, rawValue, splittedHsl);
  }

  CssColor(String color, String value, String defaultValue, String rawValue, boolean splittedHsl)
  {
    this.color = color;
    this.value = value;
    this.defaultValue = defaultValue;
    this.rawValue = rawValue;
    this.splittedHsl = splittedHsl;
  }

  public String getColor()
  {
    return color;
  }

  public String getValue()
  {
    return value;
  }

  public String getDefaultValue()
  {
    return defaultValue;
  }

  public String getRawValue()
  {
    return rawValue;
  }

  public boolean isSplittedHsl()
  {
    return splittedHsl;
  }

  @Override
  public String toString()
  {
    return "CssColor: ["+color+", "+value+", "+splittedHsl+"]";
  }
}
